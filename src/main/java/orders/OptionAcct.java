/*
 * Translates single-character option account codes into display strings taken from CL.
 */
package orders;

import lang.CL;

/** Maps option account codes to their display strings. */
public abstract class OptionAcct {
  /** Known option account codes; '?' stands for an unknown value. */
  public static final char[] ALL = {'?', 'b', 'c', 'f', 'm', 'n', 'y', 'v', 'p'};
  /**
   * Each label is looked up once, when the class initializes, and then reused on every call.
   */
  public static final String S_BD = CL.get(CL.OPTION_ACCOUNT_BROKER_DEALER);
  public static final String S_CUSTOMER = CL.get(CL.OPTION_ACCOUNT_CUSTOMER);
  public static final String S_FIRM = CL.get(CL.OPTION_ACCOUNT_FIRM);
  public static final String S_FARMM = CL.get(CL.OPTION_ACCOUNT_FAR_MM);
  public static final String S_MKTMKR = CL.get(CL.OPTION_ACCOUNT_MARKET_MAKER);
  public static final String S_SPECIALIST = CL.get(CL.OPTION_ACCOUNT_SPECIALIST);
  public static final String S_PROFESSIONAL = CL.get(CL.OPTION_ACCOUNT_PROFESSIONAL);
  public static final String S_PER_ACCOUNT = CL.get(CL.OPTION_ACCOUNT_PER_ACCOUNT);

  /**
   * Returns the label for a code; '?' and any unlisted character return the literal "???". For
   * example, 'n' gives S_FARMM and 'x' gives "???".
   */
  public static String getOaStrFromOa(char c) {
    String out;
    switch (c) {
      case 'b': out = S_BD; break;
      case 'c': out = S_CUSTOMER; break;
      case 'f': out = S_FIRM; break;
      case 'm': out = S_MKTMKR; break;
      case 'n': out = S_FARMM; break;
      case 'y': out = S_SPECIALIST; break;
      case 'p': out = S_PER_ACCOUNT; break;
      case 'v': out = S_PROFESSIONAL; break;
      default: return "???";
    }
    return out;
  }
}
