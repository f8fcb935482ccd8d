package de.obledor.embedded.i11ventur.data.operations;

/**
 * This class provides methods that return the normalized form of the given string
 * that hast to be uniform accross the whole application
 */

public class StringNormalizer {

    /** The anlagennummer has to be an integer, the part after a hyphen
     * is cut off; strings that are no such number stay unchanged
     * 34-039348 => 34
     */
    public static String asAnlagenNummer(String anlagennummer){
        try {
            // parseInt drops leading zeros, so "007-12" becomes "7". A non-numeric or empty first
            // part, such as "A-1", leaves the input unchanged.
            anlagennummer = "" + Integer.parseInt(anlagennummer.split("-")[0]);
        }catch (NumberFormatException e){}
        return anlagennummer;
    }

    /** The inventarnummer has to be a fixed length string with some leading zeroes
     * to become more sorting friendly
     */
    public static String asInventarNummer(String inventarnummer){
        while(inventarnummer.length()<11) inventarnummer="0"+inventarnummer;
        // Inputs of 11 or more characters come back unchanged; "123" becomes "00000000123".
        return inventarnummer;
    }
}
