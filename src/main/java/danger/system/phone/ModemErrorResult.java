/*
 * ATDriverError with code 3 that keeps the modem's response text and appends it in toString.
 */
package danger.system.phone;

public final class ModemErrorResult extends ATDriverError {

  public ModemErrorResult(String msg) {
      super(3);
      response = msg;
  }
  
  public String response;
  
  public String toString() { return super.toString() + ": " + response; }
}
