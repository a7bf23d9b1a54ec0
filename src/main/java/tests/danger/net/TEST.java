/*
 * Parses a fixed URL whose query holds one name=value argument and one bare name, then prints its
 * path and the lookups for both names and for a name that is absent.
 */
package tests.danger.net;

import danger.net.URL;

import junit.framework.TestCase;

public class TEST extends TestCase {
  private final static String URL_STRING = "http://www.friendjump.com/?id=2468&mypics";
  private final static String ARG1 = "id";
  private final static String ARG2 = "mypics";
  private final static String ARG_BOGUS = "foobar";
  
  public void test_URLargumentWithNoValue() {
    URL url;
    url = new URL(URL_STRING);
    // Output goes only to standard out and nothing is asserted, so this test passes unless
    // building the URL or a lookup throws.
    System.out.println(URL_STRING 
        + '\n' + "path=" + url.getPath() 
        + '\n' + ARG1 + '=' + url.getArgument(ARG1) 
        + '\n' + ARG2 + '=' + url.getArgument(ARG2)
        + '\n' + ARG_BOGUS + '=' + url.getArgument(ARG_BOGUS)
    );
    //we're just printing stuff, so we do no checks
  }
}
