/*
 * Chooses the main menu's last item, index 7, and checks after 300 ms that the emulator no longer
 * runs this MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitItemDestroysTheMidlet() throws Exception {
        Phone.start();
        Phone.menu(7);
        Thread.sleep(300);
        assertNotSame("the phone has closed the MIDlet", Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
