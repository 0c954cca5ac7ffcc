/*
 * Process-wide mutable state shared between screens through public static fields, plus one window
 * helper. Nothing is persisted, so every value returns to its initializer when the process is
 * recreated. Fields are read and written without synchronization.
 */
package com.dorlato.padesa.amposta.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.dorlato.padesa.amposta.models.Correctivo;
import com.dorlato.padesa.amposta.models.CorrectivoTrazabilidad;

import java.util.ArrayList;

public class StaticVars {

    /**
     * Unlike most strings here, these start as null, as do tipo_nfc and posicion_nfc, so readers
     * must handle null until the first assignment.
     */
    public static String suceso, observaciones;

    public static String dia_empresa = "";
    public static String dia_edificio = "";
    public static String cod_maquina = "";
    public static String fechaHoraInicio = "";
    public static String fechaHoraFin = "";

    /**
     * Created empty when the class loads; every reader shares this one list instance.
     */
    public static ArrayList<String> avisosEnviados = new ArrayList<>();
    public static ArrayList<String> diariosEnviados = new ArrayList<>();
    public static String idaviso = "";
    public static String iddiario = "";

    public static String estado_txt = "";
    public static String responsable_txt = "";
    public static int selectedTab = 0;
    public static boolean moduloOperaciones = false;
    public static int listViewOperacionesCount = 0;
    public static String tipo_nfc;
    public static String posicion_nfc;

    public static String pwd = "";
    public static String modulo = "";
    public static String IMEI = "";
    public static String filePath = "";
    public static String averia = "";
    public static String nummaquina = "";
    public static String idmaquina = "";

    public static boolean existsFiles = false;
    public static String tagId = "";
    /**
     * No initializer, so both lists stay null until some caller assigns them.
     */
    public static ArrayList<Correctivo> listaCorrectivo;
    public static ArrayList<CorrectivoTrazabilidad> listaCorrectivo2;
    public static boolean logged = false;
    public static String token = "";

    public static String aviso = "";
    public static String desdeManoObra = "";
    public static String hastaManoObra = "";
    public static String fechaManoObra = "";
    public static String usuarioManoObra = "";
    public static boolean modificandoManoObra = false;

    public static String usermailid = "";
    public static String password = "";
    public static String per_Nombre = "";
    public static String per_calidad = "";
    public static String per_usuario = "";
    /**
     * Root directory that Utils.saveImagePng writes under, as rutaDisco/DorlaTo/<name>. While it
     * is still empty, that path starts at "/DorlaTo".
     */
    public static String rutaDisco = "";
    /**
     * Base address that Utils.getImageFromUploads extends with "/" and the image name to build the
     * download address.
     */
    public static String mainUrl = "http://uploads.example/uploads/";

    // Ultimos datos maquina
    public static String ultimo_comentario_maquina = "";
    public static int nuevasOts = 0;

    public static String estadoAviso = "";
    public static String detector = "";
    public static String detectorNombre = "";
    public static String diario = "";
    public static String situacionMaquina = "";

    public static String nombreMaquina = "";

    public static String avi_codaveria = "";
    public static String  avi_categoria= "";
    public static String avi_despachador = "";

    public static String operador = "";
    public static String opd_codmaquina = "";
    public static String responsable = "";
    public static String empresa = "";

    public static String info_cargada = "";

    public static String motivo = "";
    public static String motivoApertura = "";

    public static String json = "";
    public static String correctivo = "";

    public static String per_gps = "";
    public static boolean todoRevisado;

    /**
     * Clears translucent status and lets the window draw its own system bar backgrounds, so the
     * status bar shows the window's status bar color; no color is set here.
     */
    public static void changeStatsBarColor(Activity activity) {
        Window window = activity.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
