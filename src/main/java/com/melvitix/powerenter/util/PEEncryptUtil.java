/*
 * Wraps two native encryption calls from PEJniLib. The standard path first expands the plaintext
 * with tempConvertPass, which replaces each listed character with a fixed three-digit code, then
 * passes that expanded string and keyCode to native code. The double path hands the plaintext,
 * serial, keyCode and keyType to native code unchanged. Both paths return null for null or empty
 * plaintext without calling native code.
 */
package com.melvitix.powerenter.util;

import android.text.TextUtils;

import com.melvitix.powerenter.PEJniLib;

public class PEEncryptUtil {

    public static String getTextOfStandardEncrypt(String plainText, String keyCode){
        String text = null;
        // Null and "" both return null rather than an empty string, so callers must handle a null
        // result.
        if(TextUtils.isEmpty(plainText)){
            return text;
        }else{
            // Only the standard path expands the text first. The native call receives the expanded
            // digit string, not the raw plaintext, and its result is returned as it comes.
            text = tempConvertPass(plainText);
            text = PEJniLib.getNativeTextOfStandardEncrypt(text,keyCode);
        }
        return text;
    }

    public static String getTextOfDoubleEncrypt(String plainText, String serial, String keyCode, int keyType){
        String text = null;
        // As in the standard path, empty input gives null. serial, keyCode and keyType are
        // forwarded without any check.
        if(TextUtils.isEmpty(plainText)){
            return text;
        }else{
            text = PEJniLib.getNativeTextOfDoubleEncrypt(plainText,serial,keyCode,keyType);
        }
        return text;
    }

    /**
     * Works one char at a time and replaces each character in the chain with its three-digit
     * string. For example, "a1" becomes "111" + "153" = "111153". A character not in the chain,
     * such as a space or a non-ASCII letter, is appended unchanged, so the output can mix codes
     * with original characters. rawStr must not be null, because length() is called on it
     * directly. The only caller here checks for empty input first.
     */
    public static String tempConvertPass(String rawStr){
        StringBuilder ret = new StringBuilder();
        for(int i = 0; i < rawStr.length(); i++){
            // Each char is compared as a one-character string. A surrogate pair is visited as two
            // halves, and neither half matches, so both are appended unchanged and the pair stays
            // intact.
            String strI = String.valueOf(rawStr.charAt(i));
            // The chain is checked in order and stops at the first match. Each key appears once,
            // so the order only affects how many comparisons a character costs: digits first, then
            // lowercase and uppercase letters, then punctuation.
            if("1".equals(strI)){
                strI = "153";
            }else if("2".equals(strI)){
                strI = "154";
            }else if("3".equals(strI)){
                strI = "155";
            }else if("4".equals(strI)){
                strI = "156";
            }else if("5".equals(strI)){
                strI = "157";
            }else if("6".equals(strI)){
                strI = "158";
            }else if("7".equals(strI)){
                strI = "159";
            }else if("8".equals(strI)){
                strI = "160";
            }else if("9".equals(strI)){
                strI = "161";
            }else if("0".equals(strI)){
                strI = "162";
            }else if("q".equals(strI)){
                // Lowercase letters are listed in keyboard row order (q to p, a to l, z to m), not
                // alphabetical order, so adding a letter means finding its row position.
                strI = "101";
            }else if("w".equals(strI)){
                strI = "102";
            }else if("e".equals(strI)){
                strI = "103";
            }else if("r".equals(strI)){
                strI = "104";
            }else if("t".equals(strI)){
                strI = "105";
            }else if("y".equals(strI)){
                strI = "106";
            }else if("u".equals(strI)){
                strI = "107";
            }else if("i".equals(strI)){
                strI = "108";
            }else if("o".equals(strI)){
                strI = "109";
            }else if("p".equals(strI)){
                strI = "110";
            }else if("a".equals(strI)){
                strI = "111";
            }else if("s".equals(strI)){
                strI = "112";
            }else if("d".equals(strI)){
                strI = "113";
            }else if("f".equals(strI)){
                strI = "114";
            }else if("g".equals(strI)){
                strI = "115";
            }else if("h".equals(strI)){
                strI = "116";
            }else if("j".equals(strI)){
                strI = "117";
            }else if("k".equals(strI)){
                strI = "118";
            }else if("l".equals(strI)){
                strI = "119";
            }else if("z".equals(strI)){
                strI = "120";
            }else if("x".equals(strI)){
                strI = "121";
            }else if("c".equals(strI)){
                strI = "122";
            }else if("v".equals(strI)){
                strI = "123";
            }else if("b".equals(strI)){
                strI = "124";
            }else if("n".equals(strI)){
                strI = "125";
            }else if("m".equals(strI)){
                strI = "126";
            }else if("Q".equals(strI)){
                // Uppercase letters follow the same keyboard row order as the lowercase block
                // above.
                strI = "127";
            }else if("W".equals(strI)){
                strI = "128";
            }else if("E".equals(strI)){
                strI = "129";
            }else if("R".equals(strI)){
                strI = "130";
            }else if("T".equals(strI)){
                strI = "131";
            }else if("Y".equals(strI)){
                strI = "132";
            }else if("U".equals(strI)){
                strI = "133";
            }else if("I".equals(strI)){
                strI = "134";
            }else if("O".equals(strI)){
                strI = "135";
            }else if("P".equals(strI)){
                strI = "136";
            }else if("A".equals(strI)){
                strI = "137";
            }else if("S".equals(strI)){
                strI = "138";
            }else if("D".equals(strI)){
                strI = "139";
            }else if("F".equals(strI)){
                strI = "140";
            }else if("G".equals(strI)){
                strI = "141";
            }else if("H".equals(strI)){
                strI = "142";
            }else if("J".equals(strI)){
                strI = "143";
            }else if("K".equals(strI)){
                strI = "144";
            }else if("L".equals(strI)){
                strI = "145";
            }else if("Z".equals(strI)){
                strI = "146";
            }else if("X".equals(strI)){
                strI = "147";
            }else if("C".equals(strI)){
                strI = "148";
            }else if("V".equals(strI)){
                strI = "149";
            }else if("B".equals(strI)){
                strI = "150";
            }else if("N".equals(strI)){
                strI = "151";
            }else if("M".equals(strI)){
                strI = "152";
            }else if("[".equals(strI)){
                // From here the chain covers punctuation. Its codes do not run in the order the
                // branches are listed, so check the existing codes before adding one.
                strI = "181";
            }else if("]".equals(strI)){
                strI = "182";
            }else if("{".equals(strI)){
                strI = "179";
            }else if("}".equals(strI)){
                strI = "180";
            }else if("#".equals(strI)){
                strI = "167";
            }else if("%".equals(strI)){
                strI = "169";
            }else if("^".equals(strI)){
                strI = "170";
            }else if("*".equals(strI)){
                strI = "172";
            }else if("+".equals(strI)){
                strI = "178";
            }else if("=".equals(strI)){
                strI = "177";
            }else if("_".equals(strI)){
                strI = "176";
            }else if("-".equals(strI)){
                strI = "175";
            }else if("/".equals(strI)){
                strI = "193";
            }else if(":".equals(strI)){
                strI = "185";
            }else if(";".equals(strI)){
                strI = "186";
            }else if("(".equals(strI)){
                strI = "173";
            }else if(")".equals(strI)){
                strI = "174";
            }else if("$".equals(strI)){
                strI = "168";
            }else if("&".equals(strI)){
                strI = "171";
            }else if("@".equals(strI)){
                strI = "166";
            }else if(".".equals(strI)){
                strI = "190";
            }else if(",".equals(strI)){
                strI = "189";
            }else if("?".equals(strI)){
                strI = "194";
            }else if("!".equals(strI)){
                strI = "165";
            }else if("'".equals(strI)){
                strI = "187";
            }else if("\\".equals(strI)){
                // The literal "\\" is a single backslash character.
                strI = "183";
            }else if("|".equals(strI)){
                strI = "184";
            }else if("~".equals(strI)){
                strI = "164";
            }else if("`".equals(strI)){
                strI = "163";
            }else if("<".equals(strI)){
                strI = "191";
            }else if(">".equals(strI)){
                strI = "192";
            }else if("\"".equals(strI)){
                // The literal "\"" is a single double-quote character.
                strI = "188";
            }
            // If no branch matched, strI still holds the original character and is appended as is.
            ret.append(strI);
        }
        // For input made up only of listed characters, the result is exactly three times as long
        // as the input.
        return ret.toString();
    }
}
