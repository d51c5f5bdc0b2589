/*
 * Shows a plain hint and, only while in the foreground, routes every NFC tag to itself. Dispatch
 * is turned on in onResume and off in onPause, and each tag arrives as a new intent on this same
 * instance. The first intent that carries an id ends the screen with it; intents without one are
 * ignored and the wait goes on.
 */
package com.misavan.mfanbike;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Waits for an NFC tag (foreground dispatch while shown) and returns its id, as upper-case hex
 * (e.g. 04A1B2C3), in extra nfcId with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
public class NfcActivity extends AppCompatActivity {
    private static final String TAG = "NfcActivity";
    public static final String EXTRA_NFC_ID = "nfcId";

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setText("请将NFC标签靠近手机背面");
        hint.setTextSize(18);
        hint.setGravity(Gravity.CENTER);
        setContentView(hint);

        // Null on devices without NFC; dispatch is then never enabled and the screen just waits
        // for Back.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The tag intent comes back to this activity through onNewIntent; it must stay mutable so
        // the system can add the tag.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NfcActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Null filters and tech lists ask for every tag, whatever its type.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The id is taken from EXTRA_ID first and then from the Tag object; if neither is present,
        // the screen stays open.
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                id = tag.getId();
            }
        }
        if (id == null) {
            return;
        }
        String hex = toHex(id);
        Log.d(TAG, "tag id: " + hex);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_NFC_ID, hex));
        finish();
    }

    /**
     * Writes two upper-case hex digits per byte, in order. A negative byte such as -1 prints as
     * FF, and an empty array gives an empty string.
     */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
