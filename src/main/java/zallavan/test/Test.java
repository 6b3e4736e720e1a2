/*
 * Opens a message dialog and writes one message of each of the four kinds, for a check by eye.
 */
package zallavan.test;

import zallavan.core.MessageDisplayer;

public class Test {
    private static MessageDisplayer msgD;
    public static void main(String[] args) {
        msgD = new MessageDisplayer();
        msgD.show();
        msgD.printOUT("Test OUT");
        msgD.printERR("Test ERR");
        msgD.printDEB("Test DEB");
        msgD.printGEN("Test GEN");
        
    }
}
