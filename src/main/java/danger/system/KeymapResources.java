package danger.system;

/** extensions of Resources for Keymaps and characters.
 
	<p>The resource IDs defined by this interface
	identify a unicode character value.</p>
	
	@see Resources	
*/

public interface KeymapResources {

	/** Resource ID of the keymap string. */
	static final int ID_KEYMAP_STRING									=	-10000;
 

	/* NOTE - the listed Unicode names and values are derived from */
	/* a chart of Unicode Latin-1 values found at http://www.unicode.org/charts/ */

	static final int	kUCS_Agrave	= 0x00c0;	/* capital A, grave accent */
	/**
	 * Capitals from here through kUCS_THORN are Latin-1 code points, and each small letter below
	 * sits exactly 0x20 higher, e.g. kUCS_Aacute 0x00c1 and kUCS_aacute 0x00E1.
	 */
	static final int	kUCS_Aacute	= 0x00c1;	/* capital A, acute accent */
	static final int	kUCS_Acirc	= 0x00c2;	/* capital A, circumflex accent */
	static final int	kUCS_Atilde	= 0x00c3;	/* capital A, tilde */
	static final int	kUCS_Auml	= 0x00c4;	/* capital A, dieresis or umlaut mark */
	static final int	kUCS_Aring	= 0x00c5;	/* capital A, ring */
	static final int	kUCS_AElig	= 0x00c6;	/* capital AE dipthong (ligature) */
	static final int	kUCS_Ccedil	= 0x00c7;	/* capital C, cedilla */
	static final int	kUCS_Egrave	= 0x00c8;	/* capital E, grave accent */
	static final int	kUCS_Eacute	= 0x00c9;	/* capital E, acute accent */
	static final int	kUCS_Ecirc	= 0x00ca;	/* capital E, circumflex accent */
	static final int	kUCS_Euml	= 0x00cb;	/* capital E, dieresis or umlaut mark */
	static final int	kUCS_Igrave	= 0x00cc;	/* capital I, grave accent */
	static final int	kUCS_Iacute	= 0x00cd;	/* capital I, acute accent */
	static final int	kUCS_Icirc	= 0x00ce;	/* capital I, circumflex accent */
	static final int	kUCS_Iuml	= 0x00cf;	/* capital I, dieresis or umlaut mark */
	static final int	kUCS_ETH	= 0x00d0;	/* capital Eth, Icelandic */
	static final int	kUCS_Ntilde	= 0x00d1;	/* capital N, tilde */
	static final int	kUCS_Ograve	= 0x00d2;	/* capital O, grave accent */
	static final int	kUCS_Oacute	= 0x00d3;	/* capital O, acute accent */
	static final int	kUCS_Ocirc	= 0x00d4;	/* capital O, circumflex accent */
	static final int	kUCS_Otilde	= 0x00d5;	/* capital O, tilde */
	static final int	kUCS_Ouml	= 0x00d6;	/* capital O, dieresis or umlaut mark */
	/**
	 * Code point 0x00d7 is skipped between kUCS_Ouml and kUCS_Oslash because it belongs to
	 * kUCS_times, not to a letter.
	 */
	static final int	kUCS_Oslash	= 0x00d8;	/* capital O, slash */
	static final int	kUCS_Ugrave	= 0x00d9;	/* capital U, grave accent */
	static final int	kUCS_Uacute	= 0x00da;	/* capital U, acute accent */
	static final int	kUCS_Ucirc	= 0x00db;	/* capital U, circumflex accent */
	static final int	kUCS_Uuml	= 0x00dc;	/* capital U, dieresis or umlaut mark */
	static final int	kUCS_Yacute	= 0x00dd;	/* capital Y, acute accent */
	static final int	kUCS_THORN	= 0x00DE;	/* capital THORN, Icelandic */
	/**
	 * These capitals lie above 0xFF, so they do not fit in one byte and the plus-0x20 rule does
	 * not hold. kUCS_OElig 0x0152 and kUCS_Scaron 0x0160 pair with small forms one higher (0x0153,
	 * 0x0161), while kUCS_Yuml 0x0178 pairs with kUCS_yuml 0x00FF.
	 */
	static final int	kUCS_OElig	= 0x0152;	/* capital ligature OE */
	static final int	kUCS_Scaron	= 0x0160;	/* capital S, caron */
	static final int	kUCS_Yuml	= 0x0178;	/* capital Y, diaeresis */
	/**
	 * Spacing accents and punctuation outside Latin-1; the largest value in the table, kUCS_euro
	 * at 0x20ac, still fits in a 16-bit Java char.
	 */
	static final int	kUCS_circ	= 0x02c6;	/* circumflex accent (floating accent) */
	static final int	kUCS_tilde	= 0x02dc;	/* small tilde (floating accent)*/
	static final int	kUCS_ensp	= 0x2002;	/* en space */
	static final int	kUCS_emsp	= 0x2003;	/* em space */
	static final int	kUCS_thinsp	= 0x2009;	/* thin space */
	static final int	kUCS_zwnj	= 0x200c;	/* zero width non-joiner */
	static final int	kUCS_zwj	= 0x200d;	/* zero width joiner */
	static final int	kUCS_lrm	= 0x200e;	/* left-to-right mark */
	static final int	kUCS_rlm	= 0x200f;	/* right-to-left mark */
	static final int	kUCS_ndash	= 0x2013;	/* en dash */
	static final int	kUCS_mdash	= 0x2014;	/* em dash */
	static final int	kUCS_lsquo	= 0x2018;	/* left single quotation mark */
	static final int	kUCS_rsquo	= 0x2019;	/* right single quotation mark */
	static final int	kUCS_sbquo	= 0x201a;	/* single low-9 quotation mark */
	static final int	kUCS_ldquo	= 0x201c;	/* left double quotation mark */
	static final int	kUCS_rdquo	= 0x201d;	/* right double quotation mark */
	static final int	kUCS_bdquo	= 0x201e;	/* double low-9 quotation mark */
	static final int	kUCS_dagger	= 0x2020;	/* dagger */
	static final int	kUCS_Dagger	= 0x2021;	/* double dagger */
	static final int	kUCS_permil	= 0x2030;	/* per thousand or mille sign */
	static final int	kUCS_lsaquo	= 0x2039;	/* left single guillemet */
	static final int	kUCS_rsaquo	= 0x203a;	/* right single guillemet */
	static final int	kUCS_euro	= 0x20ac;	/* euro currency symbol */
	/**
	 * The symbols 0x00A0 through 0x00BF form one unbroken run, with one constant per code point.
	 */
	static final int	kUCS_nbsp	= 0x00A0;	/* nonbreaking space */
	static final int	kUCS_iexcl	= 0x00A1;	/* inverted exclamation point */
	static final int	kUCS_cent	= 0x00A2;	/* cent sign */
	static final int	kUCS_pound	= 0x00A3;	/* pound sterling */
	static final int	kUCS_curren	= 0x00A4;	/* currency sign */
	static final int	kUCS_yen	= 0x00A5;	/* yen sign */
	static final int	kUCS_brvbar	= 0x00A6;	/* split vertical bar */
	static final int	kUCS_sect	= 0x00A7;	/* section sign */
	static final int	kUCS_uml	= 0x00A8;	/* diaeresis or umlaut mark */
	static final int	kUCS_copy	= 0x00A9;	/* copyright sign */
	static final int	kUCS_ordf	= 0x00AA;	/* ordinal indicator, feminine */
	static final int	kUCS_laquo	= 0x00AB;	/* left angle quote, guillemotleft */
	static final int	kUCS_not	= 0x00AC;	/* negation sign */
	static final int	kUCS_shy	= 0x00AD;	/* soft hyphen */
	static final int	kUCS_reg	= 0x00AE;	/* registered sign */
	static final int	kUCS_macr	= 0x00AF;	/* macron accent */
	static final int	kUCS_deg	= 0x00B0;	/* degree sign */
	static final int	kUCS_plusmn	= 0x00B1;	/* plus-or-minus sign */
	static final int	kUCS_sup2	= 0x00B2;	/* superscript two */
	static final int	kUCS_sup3	= 0x00B3;	/* superscript three */
	static final int	kUCS_acute	= 0x00B4;	/* acute accent */
	static final int	kUCS_micro	= 0x00B5;	/* micro sign */
	static final int	kUCS_para	= 0x00B6;	/* pilcrow (paragraph sign) */
	static final int	kUCS_middot	= 0x00B7;	/* middle dot */
	static final int	kUCS_cedil	= 0x00B8;	/* cedilla */
	static final int	kUCS_sup1	= 0x00B9;	/* superscript one */
	static final int	kUCS_ordm	= 0x00BA;	/* ordinal indicator, masculine */
	static final int	kUCS_raquo	= 0x00BB;	/* right angle quote, guillemotright */
	static final int	kUCS_frac14	= 0x00BC;	/* fraction one-quarter */
	static final int	kUCS_frac12	= 0x00BD;	/* fraction one-half */
	static final int	kUCS_frac34	= 0x00BE;	/* fraction three-quarters */
	static final int	kUCS_iquest	= 0x00BF;	/* inverted question mark */
	/**
	 * These two signs sit inside the letter ranges at 0x00D7 and 0x00F7, which is why those code
	 * points are missing from the capital and small letter lists.
	 */
	static final int	kUCS_times	= 0x00D7;	/* multiplication sign */
	static final int	kUCS_divide	= 0x00F7;	/* division sign */
	/**
	 * kUCS_szlig has no capital in this table; 0x00DF minus 0x20 would be 0x00BF, which is
	 * kUCS_iquest.
	 */
	static final int	kUCS_szlig	= 0x00DF;	/* small sharp s, German (sz ligature)*/
	static final int	kUCS_agrave	= 0x00E0;	/* small a, grave accent */
	static final int	kUCS_aacute	= 0x00E1;	/* small a, acute accent */
	static final int	kUCS_acirc	= 0x00E2;	/* small a, circumflex accent */
	static final int	kUCS_atilde	= 0x00E3;	/* small a, tilde */
	static final int	kUCS_auml	= 0x00E4;	/* small a, dieresis or umlaut mark */
	static final int	kUCS_aring	= 0x00E5;	/* small a, ring */
	static final int	kUCS_aelig	= 0x00E6;	/* small ae dipthong (ligature) */
	static final int	kUCS_ccedil	= 0x00E7;	/* small c, cedilla */
	static final int	kUCS_egrave	= 0x00E8;	/* small e, grave accent */
	static final int	kUCS_eacute	= 0x00E9;	/* small e, acute accent */
	static final int	kUCS_ecirc	= 0x00EA;	/* small e, circumflex accent */
	static final int	kUCS_euml	= 0x00EB;	/* small e, dieresis or umlaut mark */
	static final int	kUCS_igrave	= 0x00EC;	/* small i, grave accent */
	static final int	kUCS_iacute	= 0x00ED;	/* small i, acute accent */
	static final int	kUCS_icirc	= 0x00EE;	/* small i, circumflex accent */
	static final int	kUCS_iuml	= 0x00EF;	/* small i, dieresis or umlaut mark */
	static final int	kUCS_eth	= 0x00F0;	/* small eth, Icelandic */
	static final int	kUCS_ntilde	= 0x00F1;	/* small n, tilde */
	static final int	kUCS_ograve	= 0x00F2;	/* small o, grave accent */
	static final int	kUCS_oacute	= 0x00F3;	/* small o, acute accent */
	static final int	kUCS_ocirc	= 0x00F4;	/* small o, circumflex accent */
	static final int	kUCS_otilde	= 0x00F5;	/* small o, tilde */
	static final int	kUCS_ouml	= 0x00F6;	/* small o, dieresis or umlaut mark */
	static final int	kUCS_oslash	= 0x00F8;	/* small o, slash */
	static final int	kUCS_ugrave	= 0x00F9;	/* small u, grave accent */
	static final int	kUCS_uacute	= 0x00FA;	/* small u, acute accent */
	static final int	kUCS_ucirc	= 0x00FB;	/* small u, circumflex accent */
	static final int	kUCS_uuml	= 0x00FC;	/* small u, dieresis or umlaut mark */
	static final int	kUCS_yacute	= 0x00FD;	/* small y, acute accent */
	static final int	kUCS_thorn	= 0x00FE;	/* small thorn, Icelandic */
	static final int	kUCS_yuml	= 0x00FF;	/* small y, dieresis or umlaut mark */
	static final int	kUCS_oelig	= 0x0153;	/* small ligature oe */
	static final int	kUCS_scaron	= 0x0161;	/* small s, caron */
}
