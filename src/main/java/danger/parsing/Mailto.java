/*
 * Turns a mailto URL into a table of recipients, subject, body and a return-to-sender flag, and
 * can load those recipients into an AddToContactsHelper. parse reads the URL arguments, then
 * passes each address string to parse822, a hand-written scanner that splits it into recipients
 * and hands each one to recip822 to store as a two-element pair. addToContactsFrom calls parse and
 * copies the pairs into the helper in to, cc, bcc order.
 */
package danger.parsing;

import danger.helpers.AddToContactsHelper;
import danger.net.URL;
import danger.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Utilities for parsing mailto: URLs
 */

public final class Mailto {
   private Mailto() { }

   /**
    * A key is put in the table only when its value exists: the recipient lists only when at least
    * one recipient was found, body and subject whenever the argument is present (even if empty),
    * and returnToSender only when it is non-empty.
    */
   public static Hashtable<String, Object> parse(String url) {
      URL parsedUrl = new URL(url);
      String pathPart = URLDecoder.decode(parsedUrl.getPath().replace("+", "%2B"));
      String toArg = parsedUrl.getArgument("to");
      String subjArg = parsedUrl.getArgument("subject");
      String bodyArg = parsedUrl.getArgument("body");
      String ccArg = parsedUrl.getArgument("cc");
      String bccArg = parsedUrl.getArgument("bcc");
      String returnToSenderArg = parsedUrl.getArgument("returnToSender");
      if (!StringUtils.isEmpty(toArg)) {
         pathPart = StringUtils.isEmpty(pathPart) ? toArg : pathPart + ',' + toArg;
      }
      String[][] toRecips = null;
      if (!StringUtils.isEmpty(pathPart)) { toRecips = parse822(pathPart); }

      String[][] ccRecips = null;
      if (!StringUtils.isEmpty(ccArg)) { ccRecips = parse822(ccArg); }

      String[][] bccRecips = null;
      if (!StringUtils.isEmpty(bccArg)) { bccRecips = parse822(bccArg); }

      Hashtable<String, Object> results = new Hashtable<String, Object>();
      if (toRecips != null) { results.put("to", toRecips); }
      if (ccRecips != null) { results.put("cc", ccRecips); }
      if (bccRecips != null) { results.put("bcc", bccRecips); }
      if (bodyArg != null) { results.put("body", bodyArg); }
      if (subjArg != null) { results.put("subject", subjArg); }
      if (!StringUtils.isEmpty(returnToSenderArg)) { results.put("returnToSender", returnToSenderArg); }
      return results;
   }

   private static String[][] parse822(String s) {
      int len = s.length();

      List<String[]> results = new ArrayList<String[]>();

      StringBuilder currentAddr = new StringBuilder();
      StringBuilder currentComment = new StringBuilder();
      StringBuilder currentRealName = new StringBuilder();

      // Set by a CR, LF or tab that follows some name text, so the next character appended to the
      // name is preceded by one space; ordinary spaces are appended as they are.
      boolean fwsp = false;

      for (int i = 0; i < len; i++) {
         char c = s.charAt(i);
         // Both ',' and ';' end the current recipient.
         if (c == ',' || c == ';') {
            recip822(results, currentAddr, currentComment, currentRealName);
         }
         else if (c == ':') {
            // Ouch, I'm not implementing group-list parsing.
            currentAddr = new StringBuilder();
            currentComment = new StringBuilder();
            currentRealName = new StringBuilder();
         }
         else if (c == '(') {
            // Comments may nest; the outer parentheses are left out of currentComment, and an
            // unclosed comment takes everything up to the end of the string.
            int commentLevel = 1;
            int j = i + 1;
            while(j < len && commentLevel > 0) {
               c = s.charAt(j);
               if (c == '(')
                  commentLevel++;
               else if (c == ')')
                  commentLevel--;
               if (commentLevel > 0)
                  currentComment.append(c);
               j++;
            }
            // j is one past the closing ')', so stepping back one lets the loop's i++ resume right
            // after it.
            i = j - 1;
         }
         else if (c == '<') {
            int j = i + 1;
            while(j < len) {
               c = s.charAt(j);
               if (c == '>') break;
               // Spaces, CR and LF are removed from the address; if '>' never appears, everything
               // to the end of the string is taken as the address.
               if (c != ' ' && c != 13 && c != 10) currentAddr.append(c);
               j++;
            }
            // i is left on the '>' itself, which the loop's i++ then steps past.
            i = j;
         }
         else if (c == '"') {
            if (fwsp) { currentRealName.append(' '); fwsp = false; }
            int j = i + 1;
            while(j < len) {
               c = s.charAt(j);
               // A backslash adds the next character literally, so an escaped quote does not end
               // the name; a backslash in the last position is appended as it is.
               if (c == '\\' && j + 1 < len) {
                  currentRealName.append(s.charAt(j + 1));
                  j++;
               }
               else if (c == '"')
                  break;
               else {
                  currentRealName.append(c);
               }
               j++;
            }
            i = j;
         }
         else if (c == 13 || c == 10 || c == 9) {
            if (currentRealName.length() != 0) fwsp = true;
         }
         else {
            if (fwsp) { currentRealName.append(' '); fwsp = false; }
            currentRealName.append(c);
         }
      }
      recip822(results, currentAddr, currentComment, currentRealName);

      if (results.isEmpty()) return null;
      return results.toArray(new String[results.size()][]);
   }

   /**
    * An angle-bracket address wins, paired with the collected name; with no address, the bare text
    * is taken as the address and the comment as its name. The buffers are cleared in every case,
    * so empty segments such as ",," add nothing.
    */
   private static void recip822(List<String[]> results, StringBuilder currentAddr, StringBuilder currentComment, StringBuilder currentRealName) {
      if (currentAddr.length() != 0) {
         results.add(new String[] {currentRealName.toString().trim(), currentAddr.toString().trim()});
      }
      else if (currentRealName.length() != 0) {
         results.add(new String[] {currentComment.toString().trim(), currentRealName.toString().trim()});
      }
      currentAddr.delete(0, currentAddr.length());
      currentComment.delete(0, currentComment.length());
      currentRealName.delete(0, currentRealName.length());
   }

   /**
    * Recipients fill consecutive helper slots, to first, then cc, then bcc, so slot k matches the
    * k-th pair overall. With no recipients at all, a one-slot helper is returned with nothing set
    * in it.
    */
   public static AddToContactsHelper addToContactsFrom(String url) {
      Map mailtoParseResults = Mailto.parse(url);
      String[][] toRecips = (String[][]) mailtoParseResults.get("to");
      String[][] ccRecips = (String[][]) mailtoParseResults.get("cc");
      String[][] bccRecips = (String[][]) mailtoParseResults.get("bcc");

      int total = 0;
      if (toRecips != null) total += toRecips.length;
      if (ccRecips != null) total += ccRecips.length;
      if (bccRecips != null) total += bccRecips.length;

      if (total > 0) {
         AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(total);
         int k = 0;
         for (int j = 0; j < 3; j++) {
            String[][] recips = null;
            if (j == 0)
               recips = toRecips;
            else if (j == 1)
               recips = ccRecips;
            else
               recips = bccRecips;
            if (recips != null) {
               for (String[] recip : recips) {
                  helper.setName(k, recip[0]);
                  helper.setEmail(k, recip[1]);
                  k++;
               }
            }
         }
         return helper;
      }
      else
         return AddToContactsHelper.newEmailInterface(1);
   }
}
