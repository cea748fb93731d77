/*
 * Tests module firmware upgrade. Each test writes a package file into the fixed package folder,
 * with the firmware followed by an address trailer, links to the HUD, then goes through settings
 * or UpgradActivity directly. The checks cover the exact command sequence, the flashed blocks
 * rebuilt from the HUD's records, the version comparison that hides the offer, a corrupt trailer
 * that fails before any command goes out, and the challenge answer computed from unsigned bytes.
 */
package com.mimelor.itpms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mimelor.itpms.utils.Decrypt;
import com.mimelor.itpms.utils.ProgressButton;
import com.mimelor.itpms.utils.UpgradT501;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class UpgradeTest extends AppTestBase {
    /**
     * The load address that writePackage puts in the trailer, and the address the first flashed
     * block must carry.
     */
    private static final int START = 0x08004000;

    /** Empties mimelor/pkg: its path is fixed at class load, so it outlives a test. */
    @After
    public void clearPackages() {
        File[] files = new File(UpgradT501.UPGRAD_PATH_SDCARD_DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Writes firmware plus the 8-byte trailer (start address, then its NOT unless broken). */
    private String writePackage(byte[] firmware, boolean broken) throws Exception {
        clearPackages();
        File dir = new File(UpgradT501.UPGRAD_PATH_SDCARD_DIR);
        dir.mkdirs();
        File pkg = new File(dir, "T501_MCU_V2.6.PKG");
        // Normally the check word is ~0x08004000 = 0xF7FFBFFF. When broken, the address is written
        // a second time, so the pair no longer matches.
        int check = broken ? START : ~START;
        FileOutputStream out = new FileOutputStream(pkg);
        out.write(firmware);
        // Both words are written big-endian: 08 00 40 00, then F7 FF BF FF in the valid case.
        out.write(new byte[] { (byte) (START >> 24), (byte) (START >> 16), (byte) (START >> 8),
            (byte) START, (byte) (check >> 24), (byte) (check >> 16), (byte) (check >> 8),
            (byte) check });
        out.close();
        return pkg.getPath();
    }

    @Test
    public void moduleUpgradeFromSettingsFlashesThePackage() throws Exception {
        byte[] firmware = new byte[600];
        for (int i = 0; i < firmware.length; i++) {
            // Varied bytes, so a dropped or shifted byte makes the final array comparison fail.
            firmware[i] = (byte) (i * 7 + 3);
        }
        writePackage(firmware, false);
        connect();
        SettingsActivity settings = start(SettingsActivity.class);
        waitFor(() -> sent(0x700A) != null, 10000); // the read chain's last reply (PID first)
        idle();
        click(settings.findViewById(R.id.tvCheckModelUpdate));
        UpgradActivity up = startNext(settings, UpgradActivity.class);
        // The current version comes from the HUD's PID and the new one from the package file name.
        assertEquals("T501 V2.50", ((TextView) up.findViewById(R.id.tvCurrVer)).getText().toString());
        assertEquals("T501 V2.6", ((TextView) up.findViewById(R.id.tvNewVer)).getText().toString());

        ProgressButton btn = (ProgressButton) up.findViewById(R.id.btnUpgrad);
        click(btn);
        waitFor(() -> "升级完成".equals(btn.getText()), 60000);
        assertEquals("T501 V2.6", ((TextView) up.findViewById(R.id.tvCurrVer)).getText().toString());
        assertEquals(mApp.getString(R.string.upgrad_model_success),
            ((TextView) latestDialog().findViewById(R.id.tvText)).getText().toString());

        List<Integer> cmds = hud().commands();
        // Compares every command from 0x1008 to the end of the list, so any extra, missing or
        // reordered step fails the test.
        assertEquals(Arrays.asList(0x1008, 0x1F02, 0x1F0A, 0x1F04, 0x1F05, 0x1005, 0x1F0E, 0x1F0D,
            0x1F08, 0x1F08, 0x1F08, 0x1F12, 0x1F0F, 0x1F0C),
            cmds.subList(cmds.indexOf(0x1008), cmds.size()));
        assertTrue(hud().isAuthenticated());
        byte[] flashed = new byte[firmware.length];
        int pos = 0;
        for (byte[] b : hud().blocks()) {
            // Each block starts with a 4-byte big-endian address and a 2-byte big-endian length,
            // and its data begins at offset 6.
            int addr = ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
            int len = (b[4] & 0xFF) * 256 + (b[5] & 0xFF);
            // Blocks must follow one another from START with no gap or overlap, and together they
            // must cover all 600 bytes.
            assertEquals(START + pos, addr);
            System.arraycopy(b, 6, flashed, pos, len);
            pos += len;
        }
        assertEquals(firmware.length, pos);
        assertArrayEquals(firmware, flashed);

        clickInDialog(R.id.btnOk);
        assertTrue(up.isFinishing());
    }

    @Test
    public void authAnswerReadsTheChallengeBytesUnsigned() {
        // Every challenge byte is 0x80 or above and so negative as a signed Java byte; both
        // variants must give the same answer.
        byte[] challenge = { (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0 };
        byte[] expected = { (byte) 0xE3, (byte) 0xF2, 0x68, (byte) 0xC0 };
        byte[] answer = new byte[4];
        Decrypt.Encrypt_4Byte_To_4Byte_Production(challenge, answer);
        assertArrayEquals(expected, answer);
        Decrypt.fEncrypt_4Byte_To_4Byte_Production(challenge, answer);
        assertArrayEquals(expected, answer);
    }

    @Test
    public void packageNoNewerThanTheModuleIsNotOffered() throws Exception {
        writePackage(new byte[300], false);
        // The module reports V2.70 against the package's V2.6, so no upgrade is offered.
        hud().setPid("T501 V2.70");
        connect();
        SettingsActivity settings = start(SettingsActivity.class);
        waitFor(() -> sent(0x700A) != null, 10000);
        idle();
        click(settings.findViewById(R.id.tvCheckModelUpdate));
        assertEquals(mApp.getString(R.string.version_upgrade_no_new), latestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void packageWithBadTrailerFailsBeforeTheBootloaderAndOffersRetry() throws Exception {
        String pkg = writePackage(new byte[300], true);
        connect();
        // Starts UpgradActivity directly with the extras it reads, leaving the bin path empty.
        Intent intent = new Intent(mApp, UpgradActivity.class).putExtra("curr_ver", "T501 V2.50")
            .putExtra("new_ver", "T501 V2.6").putExtra("new_pkg_file", pkg).putExtra("new_bin_file", "");
        UpgradActivity up = start(UpgradActivity.class, intent);
        ProgressButton btn = (ProgressButton) up.findViewById(R.id.btnUpgrad);
        // Counting the commands beforehand shows that the broken trailer stops the upgrade before
        // anything is sent.
        int before = hud().commands().size();
        click(btn);
        waitFor(() -> "升级失败".equals(btn.getText()), 5000);
        assertEquals(mApp.getString(R.string.upgrad_model_tip),
            ((TextView) latestDialog().findViewById(R.id.tvText)).getText().toString());
        TextView retry = (TextView) latestDialog().findViewById(R.id.btnOk);
        assertEquals(mApp.getString(R.string.btn_retry), retry.getText().toString());
        assertEquals(before, hud().commands().size());
        assertFalse(hud().isAuthenticated());

        // Retrying with the same broken file fails again: it opens a new dialog, the button keeps
        // the failure text and the activity stays open.
        Object firstDialog = latestDialog();
        click(retry);
        waitFor(() -> latestDialog() != firstDialog && latestDialog().isShowing(), 5000);
        assertEquals("升级失败", btn.getText());
        assertFalse(up.isFinishing());
    }
}
