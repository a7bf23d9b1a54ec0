package danger.parsing;

/**
* The basic content part of an element. Can be made up of the nested of any
* the basic types: Element, String, Extension, Entity, Processing Instruction
* , and Opaque.
*/
final class WBXMLContent
{
	/**
	 * Type stays 0 until set, which matches none of these constants.
	 */
	public final static int ELEMENT_TYPE = 1;
	public final static int STRING_TYPE = 2;
	public final static int EXTENSION_TYPE = 3;
	public final static int ENTITY_TYPE = 4;
	public final static int PROCESSING_INSTRUCTION_TYPE = 5;
	public final static int OPAQUE_TYPE = 6;

	private int mType = 0;
	private WBXMLElement mElement;
	/**
	 * Only element and string parts have a field; other types keep no value here.
	 */
	private String mString;

	public int getType()
	{
		return mType;
	}
	
	public void setType(int type)
	{
		mType = type;
	}

	public WBXMLElement getElement()
	{
		return mElement;
	}
	
	public void setElement(WBXMLElement element)
	{
		mElement = element;
	}
	
	public String getString()
	{
		return mString;
	}
	
	public void setString(String str)
	{
		mString =  str;
	}

}
