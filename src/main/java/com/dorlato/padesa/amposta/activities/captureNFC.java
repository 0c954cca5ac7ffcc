/*
 * Records one maintenance event per scanned NFC tag. onCreate reads the NFC adapter and also
 * passes the launch intent to leerTag. While the screen is in front, onResume and onPause switch
 * foreground dispatch on and off, so tag intents come back to this same instance through
 * onNewIntent. leerTag builds the tag code, takes a last known position, inserts the row and
 * closes the screen. The order, machine, operator and event all come from StaticVars, which must
 * be filled before this screen opens.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.MyPreferences;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Waits for an NFC tag (foreground dispatch) and records the event StaticVars.suceso (e.g.
 * "VALIDAR MAQUINA" from OperacionesActivity) as a control_mantenimiento row with modificado='1',
 * which SendInfoService.SendDataAsyncControlMantenimiento uploads. Then it closes.
 */
public class captureNFC extends AppCompatActivity {

    /**
     * Null on devices without NFC; every use below checks for null first, so such devices only see
     * the toast.
     */
    private NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_nfc);
        setTitle(StaticVars.suceso);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(this, "Este dispositivo no tiene NFC", Toast.LENGTH_LONG).show();
        }
        // The start intent is read as well; a normal start carries another action and leerTag
        // returns at once, but a start by tag dispatch is recorded straight away.
        leerTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // SINGLE_TOP makes a scanned tag reach onNewIntent of this running instance instead of
            // opening a second copy.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From Android 12 the PendingIntent must be mutable, because the system adds the tag
            // extras to it when it fires.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            // Null filters and tech lists mean every tag seen while this screen is in front is
            // sent here.
            nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, flags), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Foreground dispatch is only allowed while the activity is resumed, so it is switched
            // off here to pair with onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        leerTag(intent);
    }

    /**
     * Returns without writing when the action is not an NFC discovery or no id is found; otherwise
     * it inserts one row and finishes.
     */
    private void leerTag(Intent intent) {
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return;
        }
        // The id extra is used when present, and the Tag object's id is the fallback.
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (id == null && tag != null) {
            id = tag.getId();
        }
        if (id == null) {
            return;
        }
        StringBuilder taguid = new StringBuilder();
        for (byte b : id) {
            // Two uppercase hex digits per byte, with bytes treated as unsigned; for example bytes
            // 0x04, 0xA1 give "04A1".
            taguid.append(String.format("%02X", b));
        }
        StaticVars.tagId = taguid.toString();

        // A tag holding a text record gives that text as the NFC code, any other its id.
        String codigoNfc = StaticVars.tagId;
        Parcelable[] mensajes = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (mensajes != null && mensajes.length > 0) {
            // Only the first record of the first NDEF message is looked at.
            NdefRecord record = ((NdefMessage) mensajes[0]).getRecords()[0];
            byte[] payload = record.getPayload();
            if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
                // In a text record the low six bits of the status byte give the language code
                // length, and the text follows it; status 0x02 with "en" gives a start of 3.
                int inicio = 1 + (payload[0] & 0x3F);
                codigoNfc = new String(payload, inicio, payload.length - inicio, StandardCharsets.UTF_8);
            }
        }

        // Both stay empty when no position is known or the permission is missing; the
        // SecurityException is swallowed.
        String lat = "", lon = "";
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only cached fixes are read: GPS first, then network, so the position may be old and
            // no new fix is waited for.
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                lat = String.valueOf(loc.getLatitude());
                lon = String.valueOf(loc.getLongitude());
            }
        } catch (SecurityException ignored) {
        }
        // For example "41.7,0.58", or "" when no position was found.
        StaticVars.posicion_nfc = lat.equals("") ? "" : lat + "," + lon;

        ContentValues values = new ContentValues();
        // Local time of the scan, in the device's default time zone.
        values.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        values.put("posicion_gps", StaticVars.posicion_nfc);
        values.put("nro_preventivo", StaticVars.diario);
        values.put("nro_correctivo", "");
        values.put("codigo_nfc", codigoNfc);
        values.put("suceso", StaticVars.suceso);
        // The motivo column gets the machine code taken from StaticVars.
        values.put("motivo", StaticVars.opd_codmaquina);
        values.put("codigo_tecnico", StaticVars.operador);
        values.put("imei", StaticVars.IMEI);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("taguid", StaticVars.tagId);
        values.put("modificado", "1");
        SQLiteAdapter mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.insert("control_mantenimiento", null, values);
        // Stores a "1" flag under the same name as the table, next to the row it has just written.
        new MyPreferences(getApplicationContext()).saveData("control_mantenimiento", "1");

        Toast.makeText(this, "Máquina validada: " + codigoNfc, Toast.LENGTH_LONG).show();
        // Closing after the first recorded tag means one scan gives one row.
        finish();
    }
}
