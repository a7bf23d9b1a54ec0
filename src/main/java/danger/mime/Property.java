package danger.mime;

/** This is a key-value pair. It looks something like:
  *  key="value"
  */
class Property {

    /**
     * Filled by RFC822Header.parseProperties. Both fields are empty when the segment had no '='.
     */
    String mName;
    String mValue;

}
