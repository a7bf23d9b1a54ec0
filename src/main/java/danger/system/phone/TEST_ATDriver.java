/*
 * JUnit tests for the AT command layer, run against the simulator's scripted AT interface. The
 * constructor takes the phone's system AT driver and the simulated interface singleton. Tests of
 * GSMStrings and ATDriver.parseResponseLine call those static helpers directly. Tests of the
 * driver script a modem reply with pushResponseForCommand, call the driver, then remove the script
 * with popResponseForCommand before the next case. Async tests pass Events to a TEST_Listener and
 * read the results back in send order with getNextEvent.
 */
package danger.system.phone;

import danger.app.Event;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.List;

import junit.framework.TestCase;

public final class TEST_ATDriver extends TestCase
{
  private final TEST_SimATInterface mATInterface;
  private ATDriver mAT;
  private danger.internal.TEST_Listener mTestListener;

  public TEST_ATDriver() {
    // The cast only succeeds when the simulator is set up as the logged message says. Any failure
    // is logged and turned into a NullPointerException, so the test class cannot be built.
    // Rethrowing in the catch is also what lets the final mATInterface count as definitely
    // assigned after the try.
    try {
      Phone pif= Hardware.getPhoneInterface();
      ATCommandDriver satd= pif.getSystemATCommandDriver();
      mAT= satd.getATDriver();
      mATInterface= (TEST_SimATInterface)TEST_SimATInterfaceImpl.getInstance();
    } catch (Exception e) {
      DEBUG.p("TEST_ATDriver can only be run in simulator with com.danger.ATInterface.useTestInterface = 1");
      e.printStackTrace();
      throw new NullPointerException();
    }
    mTestListener= danger.internal.TEST_Listener.New("TEST_ATDriver");
  }

  /**
   * Nothing is reset between tests: every test shares the one driver and listener made by the
   * constructor, and the pop calls are what keep scripted replies from leaking into later cases.
   */
  protected void setUp() throws Exception { }
  protected void tearDown() throws Exception { }

  /**
   * Static, so it needs no driver. It checks only the GSMStrings hex and 7-bit helpers.
   */
  public static void testDecode()
  {
    byte[] tercets= new byte[0];
    assertTrue(GSMStrings.decode8BitTo7BitString(tercets,0,8).equals("VoiceStr"));
    // The same text is expected from start offsets 0 and 1, with a character count of 8 in both
    // calls.
    assertTrue(GSMStrings.decode8BitTo7BitString(tercets,1,8).equals("VoiceStr"));

    assertTrue(GSMStrings.toGSM0707HexString("").equals(""));

    assertTrue(GSMStrings.fromGSM0707HexString("").equals(""));
    // A string of non-hex characters is expected to give an empty result, not an exception.
    assertTrue(GSMStrings.fromGSM0707HexString("Hex Enduction Hour").length()==0);
    
    assertTrue(GSMStrings.fromGSM0707HexString("").equals("@@"));
  }

  /**
   * Each case is a round trip: encode to a hex string, turn that back into bytes over its full
   * length, then decode with a character count and compare with the input.
   */
  public static void testEncodeDecode()
  {
    String nodataShouldBeShort= "";
    String encodedA= GSMStrings.encode7BitTo8BitString(nodataShouldBeShort);
    byte[] tercetA= GSMStrings.hexStringToByteArray(encodedA,0,encodedA.length());
    assertTrue(GSMStrings.decode8BitTo7BitString(tercetA,0,
						 nodataShouldBeShort.length()+8).equals(nodataShouldBeShort));

    String emptyShouldBeShort= "";
    String encodedB= GSMStrings.encode7BitTo8BitString(emptyShouldBeShort);
    byte[] tercetB= GSMStrings.hexStringToByteArray(encodedB,0,encodedB.length());
    assertTrue(GSMStrings.decode8BitTo7BitString(tercetB,0,
						 emptyShouldBeShort.length()).equals(emptyShouldBeShort));

    String originalStringAMarquee="Marquee";
    String expectedEmpty= "";
    String marqueeStr= GSMStrings.encode7BitTo8BitString(originalStringAMarquee);
    assertTrue(marqueeStr.equals(expectedEmpty));

    // Convert the GSM byte array to a java String
    byte[] bytes= GSMStrings.hexStringToByteArray(marqueeStr,0,marqueeStr.length());
    // The count passed is the original's length, 7 characters for "Marquee". The decoder is told
    // how many characters to unpack rather than taking that from the bytes.
    final String convertedBack= 
      GSMStrings.decode8BitTo7BitString(bytes,0,originalStringAMarquee.length());
    assertTrue(convertedBack.equals(originalStringAMarquee));
}

  /**
   * The first argument holds one letter per field: each 'i' comes back as an Integer, each 's' as
   * a String and each 'r' as an int[] pair. The size checks count the fields produced.
   */
  public static void testParseResponseLine()
  {
    assertTrue(ATDriver.parseResponseLine("iiss","").size()==1);
    assertTrue(ATDriver.parseResponseLine("","").size()==3);
    List linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==7);
    assertTrue(linev.get(5).equals(""));
    assertTrue(((Integer)linev.get(0)).intValue()==1);
    assertTrue(((Integer)linev.get(2)).intValue()==0);
    assertTrue(((Integer)linev.get(6)).intValue()==129);
    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==5);
    assertTrue(linev.get(2).equals(""));
    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==2);
    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==2);
    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==2);
    assertTrue(((Integer)linev.get(1)).intValue()==7);
    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==1);
    assertTrue(((Integer)linev.get(0)).intValue()==0);
    // The "+COPN: " prefix is dropped and the surrounding quotes are stripped, giving "65510" and
    // "Mobile Telephone Network" as two strings.
    linev= ATDriver.parseResponseLine("ss","+COPN: \"65510\",\"Mobile Telephone Network\"");
    assertTrue(linev.size()==2);
    assertTrue(linev.get(0).equals("65510"));
    assertTrue(linev.get(1).equals("Mobile Telephone Network"));
    linev= ATDriver.parseResponseLine("iiss","");
    assertTrue(linev.size()==4);
    assertTrue(linev.get(2).equals(""));
    assertTrue(linev.get(3).equals(""));
    linev= ATDriver.parseResponseLine("iiss","");
    assertTrue(linev.size()==3);

    // Integer, string, integer, string
    linev= ATDriver.parseResponseLine("isis","");
    assertTrue(linev.size()==4);
    assertTrue(((Integer)linev.get(0)).intValue()==5);
    assertTrue(linev.get(1).equals(""));
    assertTrue(((Integer)linev.get(2)).intValue()==129);
    assertTrue(linev.get(3).equals("Sim NoPhone"));
    linev= ATDriver.parseResponseLine("isis","");
    assertTrue(linev.size()==4);
    assertTrue(((Integer)linev.get(0)).intValue()==5);
    assertTrue(linev.get(1).equals(""));
    assertTrue(((Integer)linev.get(2)).intValue()==129);
    assertTrue(linev.get(3).equals("Sim NoPhone"));
    linev= ATDriver.parseResponseLine("isis","");
    assertTrue(linev.size()==4);
    assertTrue(((Integer)linev.get(0)).intValue()==5);
    assertTrue(linev.get(1).equals(""));
    assertTrue(((Integer)linev.get(2)).intValue()==129);
    assertTrue(linev.get(3).equals(""));

    linev= ATDriver.parseResponseLine("","+CBOGUS: ");
    assertTrue(linev.size()==1);
    assertTrue(linev.get(0).equals(""));

    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==1);
    assertTrue(((int[])linev.get(0)).length==2);
    assertTrue(((int[])linev.get(0))[0]==1);
    assertTrue(((int[])linev.get(0))[1]==8);

    // RangeList
    linev= ATDriver.parseResponseLine("rr","");
    assertTrue(linev.size()==2);
    assertTrue(((int[])linev.get(0)).length==2);
    assertTrue(((int[])linev.get(0))[0]==1);
    assertTrue(((int[])linev.get(0))[1]==8);
    assertTrue(((int[])linev.get(1))[0]==9);
    assertTrue(((int[])linev.get(1))[1]==10);

    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==1);
    assertTrue(linev.get(0).equals("12"));

    assertTrue(ATDriver.parseResponseLine("","").isEmpty());

    assertTrue(ATDriver.parseResponseLine("","").isEmpty());
    assertTrue(ATDriver.parseResponseLine("","").isEmpty());

    assertTrue(ATDriver.parseResponseLine("","").isEmpty());
    assertTrue(ATDriver.parseResponseLine("","").isEmpty());
    assertTrue(ATDriver.parseResponseLine("","").isEmpty());

    assertTrue(ATDriver.parseResponseLine("","").isEmpty());

    linev= ATDriver.parseResponseLine("","");
    // The expected middle field contains a comma and colons, so separators inside a string field
    // must not split it.
    assertTrue(linev.size()==3);
    assertTrue(linev.get(1).equals("As of 11-19 01:49 PM, 0 Whenever minutes used."));

    linev= ATDriver.parseResponseLine("","");
    assertTrue(linev.size()==3);
    assertTrue(linev.get(1).equals("As of 11-19 01:49 PM, 0 Whenever minutes used."));
  }

  public static void testEFStringToString()
  {    
    byte[] words;

    words= "VoiceStream".getBytes();
    assertTrue(GSMStrings.EFStringToString(words,0,11).equals("VoiceStream"));

    words= "".getBytes();
    assertTrue(GSMStrings.EFStringToString(words,1,12).equals("VoiceStream"));

    words= "".getBytes();
    assertTrue(GSMStrings.EFStringToString(words,0,12).equals("@VoiceStream"));

    words= "".getBytes();
    assertTrue(GSMStrings.EFStringToString(words,1,12).length()==0);

    words= "".getBytes();
    assertTrue(GSMStrings.EFStringToString(words,0,14).equals("VoiceStream@^"));
  }

  public static void testStringToEFString()
  {
    final byte[] words= new byte[30];
    GSMStrings.stringToEFString(words,0,words.length-1,"VoiceStream");
    assertTrue(GSMStrings.EFStringToString(words,0,words.length-1).equals("VoiceStream"));

    GSMStrings.stringToEFString(words,0,words.length-1,"@VoiceStream");
    assertTrue(GSMStrings.EFStringToString(words,0,words.length-1).equals("@VoiceStream"));

    GSMStrings.stringToEFString(words,0,words.length-1,"Éric [Fischer]\u20AC");
    DEBUG.p("testStringToEFString 1:");
    DEBUG.hexDump(words,0,true,false);
    DEBUG.p('\''+GSMStrings.EFStringToString(words,0,words.length-1)+'\'');
    assertTrue(GSMStrings.EFStringToString(words,0,words.length-1).equals("Éric [Fischer]\u20AC"));

    GSMStrings.stringToEFString(words,0,words.length-1,"Er\377c F\357scher");
    DEBUG.p("testStringToEFString 2:");
    DEBUG.hexDump(words,0,true,false);
    DEBUG.p('\''+GSMStrings.EFStringToString(words,0,words.length-1)+'\'');
    assertTrue(GSMStrings.EFStringToString(words,0,words.length-1).equals("Er c F scher"));
  }

  public static void testEFBCDToString()
  {
    String val;
    val= GSMStrings.EFBCDToString(GSMStrings.hexStringToByteArray("",0,20));
    assertTrue(val.equals(""));
  }

  /**
   * Each block scripts a reply for "AT" plus the command text the driver is given, so the driver
   * adds the "AT" prefix itself. Reply lines end in "\r" and finish with OK or ERROR. fail()
   * throws an AssertionFailedError, which the ATDriverError handlers do not catch, so a call that
   * wrongly returns still fails the test.
   */
  public void testSendCommandGetResponse()
  {
    mATInterface.pushResponseForCommand("AT+CPIN?","+CPIN: READY\rOK\r");
    String rv= null;
    try {
      // The second argument is the prefix of the wanted line. That line is returned without its
      // "\r".
      rv= mAT.sendATCommandGetResponse("+CPIN?","+CPIN:");
      assertTrue(rv.equals("+CPIN: READY"));
    } catch (ATDriverError e) {
      fail("unexpected exception");
      e.printStackTrace();
    }
    mATInterface.popResponseForCommand("AT+CPIN?");

    mATInterface.pushResponseForCommand("AT+CPIN?","");
    try {
      rv= mAT.sendATCommandGetResponse("+CPIN?","+CPIN:");
      fail("expected exception here");
    } catch (ATDriverError e) {
      assertTrue(e.mCode==2);
    }
    mATInterface.popResponseForCommand("AT+CPIN?");

    // A bare ERROR final result must surface as ModemErrorResult, carrying the text "ERROR".
    mATInterface.pushResponseForCommand("AT+CPIN?","ERROR\r");
    try {
      rv= mAT.sendATCommandGetResponse("+CPIN?","+CPIN:");
      fail("expected exception here");
    } catch (ModemErrorResult mer) {
      assertTrue(mer.response.equals("ERROR"));
    } catch (ATDriverError e) {
      fail("incorrect exception");
    }
    mATInterface.popResponseForCommand("AT+CPIN?");

    // Response has 2 lines.
    mATInterface.pushResponseForCommand("AT+CPIN?","+CPIN: READY\r+CPIN: READY\rOK\r");
    try {
      rv= mAT.sendATCommandGetResponse("+CPIN?","+CPIN:");
      assertTrue(rv.equals("+CPIN: READY"));
    } catch (ATDriverError e) {
      fail("unexpected exception");
      e.printStackTrace();
    }
    mATInterface.popResponseForCommand("AT+CPIN?");

    // A matching line followed by ERROR still throws: the final result line decides the outcome.
    mATInterface.pushResponseForCommand("AT+CPIN?","+CPIN: READY\rERROR\r");
    try {
      rv= mAT.sendATCommandGetResponse("+CPIN?","+CPIN:");
      fail("expected exception here");
    } catch (ModemErrorResult mer) {
      assertTrue(mer.response.equals("ERROR"));
    } catch (ATDriverError e) {
      fail("incorrect exception");
    }
    mATInterface.popResponseForCommand("AT+CPIN?");

    // Now test the other function.
    mATInterface.pushResponseForCommand("AT+CIMI","");
    String srv= null;
    try {
      // This variant returns the line of digits itself, here 16 digits, rather than a prefixed
      // line.
      srv= mAT.sendATCommandGetNumericResponse("+CIMI");
      assertTrue(srv.equals("0123456789012345"));
    } catch (ATDriverError e) {
      fail("unexpected exception");
      e.printStackTrace();
    }
    mATInterface.popResponseForCommand("AT+CIMI");

    mATInterface.pushResponseForCommand("AT+CIMI","");
    try {
      srv= mAT.sendATCommandGetNumericResponse("+CIMI");
      fail("expected exception here");
    } catch (ATDriverError e) {
      assertTrue(e.mCode==2);
    }
    mATInterface.popResponseForCommand("AT+CIMI");

    mATInterface.pushResponseForCommand("AT+CIMI","ERROR\r");
    try {
      srv= mAT.sendATCommandGetNumericResponse("+CIMI");
      fail("expected exception here");
    } catch (ModemErrorResult mer) {
      assertTrue(mer.response.equals("ERROR"));
    } catch (ATDriverError e) {
      fail("incorrect exception");
    }
    mATInterface.popResponseForCommand("AT+CIMI");

    mATInterface.pushResponseForCommand("AT+CIMI","");
    try {
      srv= mAT.sendATCommandGetNumericResponse("+CIMI");
      assertTrue(srv.equals("0123456789012345"));
    } catch (ATDriverError e) {
      fail("unexpected exception");
      e.printStackTrace();
    }
    mATInterface.popResponseForCommand("AT+CIMI");

    mATInterface.pushResponseForCommand("AT+CIMI","0123456789012345\rERROR\r");
    try {
      srv= mAT.sendATCommandGetNumericResponse("+CIMI");
      fail("expected exception here");
    } catch (ModemErrorResult mer) {
      assertTrue(mer.response.equals("ERROR"));
    } catch (ATDriverError e) {
      fail("incorrect exception");
    }
    mATInterface.popResponseForCommand("AT+CIMI");
  }

  /**
   * Four requests are queued while the test holds the simulated interface's monitor. The first one
   * makes the dispatcher throw. Events 100, 101 and 103 are then expected in send order, each with
   * error code 3, and the cancelled 102 is skipped.
   */
  public void testAsyncQueue()
  {
    DEBUG.p("+testAsyncQueue");
    synchronized (mATInterface) {
      mAT.TEST_causeExceptionInAsyncDispatcher(new Event(mTestListener,100));
      mAT.sendATCommandAsync("",1,new Event(mTestListener,101));
      ATCancelable cancelable= 
	mAT.sendATCommandAsync("",1,new Event(mTestListener,102));
      cancelable.cancel(); // tests that it cancels when queued (but not executing).
      // Now add one more to the queue.
      cancelable= mAT.sendATCommandAsync("",1,new Event(mTestListener,103));
    }
    Event evt= mTestListener.getNextEvent();
    assertTrue(evt.type==100);
    assertTrue(((ATDriverAsyncResult)evt.argument).mError.mCode==
	       3);
    evt= mTestListener.getNextEvent();
    assertTrue(evt.type==101);
    assertTrue(((ATDriverAsyncResult)evt.argument).mError.mCode==
	       3);
    // The canceled command 102 never delivers an event.
    evt= mTestListener.getNextEvent();
    assertTrue(evt.type==103);
    assertTrue(((ATDriverAsyncResult)evt.argument).mError.mCode==
	       3);
    DEBUG.p("-testAsyncQueue");
  }
  
  /**
   * Inner, non-static, so it can reach mAT. It runs one synchronous command on its own thread, and
   * an ATDriverError is only logged.
   */
  final class sendAT implements Runnable
  {
    public void run() {
      try {
	mAT.sendATCommand("");
      } catch (ATDriverError e) {
	DEBUG.p("ATDriverError in TEST_ATDriver.sendAT.run():");
	e.printStackTrace();
      }
    }
  }
  
  /**
   * The helper thread starts a synchronous command while this thread holds the simulated
   * interface's monitor. The 1000 ms sleep gives that command time to get under way. The async
   * call must still return, so a hang is how this test fails. A null event asks for no result to
   * be delivered.
   */
  public void testAsyncDoesntBlock()
  {
    synchronized(mATInterface) {
      DEBUG.p("**** Spawning AT sync thread");
      final Thread pongThread=
	new Thread(new sendAT(),"TEST_ATDriver sendAT");
      pongThread.start();
      DEBUG.p("**** Sleeping");
      try { Thread.sleep(1000); } catch (InterruptedException e) { };
      DEBUG.p("**** Sending AT Async");
      mAT.sendATCommandAsync("",1,null); // would block if not async.
      DEBUG.p("**** We should be here");
    }
  }

  public void testAsyncCancellable()
  {
    // Precondition on a radio feature flag. Without it the freeze command used below is not
    // expected to work.
    assertTrue(Hardware.getPhoneInterface().doesRadioSupportFeature(15));
    // This message will take "forever".
    DEBUG.p("TEST: sendCommand c0");
    final ATCancelable c0= 
      mAT.sendATCommandAsync("%FREEZE_UNTIL_CANCEL",1,new Event(mTestListener,500));
    // The 100 ms pause lets the dispatcher pick up c0, which is then expected to report state 2.
    // c1, queued behind it, reports 1.
    try { Thread.sleep(100); } catch (InterruptedException e) { };
    assertTrue(c0.getState()==2);

    DEBUG.p("TEST: send command c1");
    final ATCancelable c1= 
      mAT.sendATCommandAsync("",1,new Event(mTestListener,501));
    assertTrue(c1.getState()==1);

    DEBUG.p("TEST: send command c2");
    mAT.sendATCommandAsync("",1,new Event(mTestListener,502));
    assertTrue(c0.getState()==2);
    assertTrue(c1.getState()==1);
    DEBUG.p("TEST: cancelling");
    // c1 is cancelled while still queued, then c0 while running. c0 still delivers event 500 and
    // ends in state 3. c1 ends in state 4 and delivers nothing, so the next event is 502.
    c1.cancel();
    c0.cancel();
    Event evt;
    evt= mTestListener.getNextEvent();
    assertTrue(evt.type==500);
    assertTrue(c0.getState()==3);
    
    DEBUG.p("c1.getState() ="+c1.getState());
    assertTrue(c1.getState()==4);
    evt= mTestListener.getNextEvent();
    assertTrue(evt.type==502);
  }
}
