/*
 * Extends Correctivo and adds no fields or methods; only the constructor differs. It fills the two
 * corrective-action slots with empty strings. Code that treats one as a Correctivo therefore reads
 * "" from getAvi_accioncorr and getAvi_accioncorrtexto.
 */
package com.dorlato.padesa.amposta.models;

/**
 * A Correctivo without the corrective-action slots: the same first 41 positional arguments.
 */
public class CorrectivoTrazabilidad extends Correctivo {

    /**
     * Arguments must come in the same order as Correctivo's first 41, since the names alone do not
     * enforce it.
     */
    public CorrectivoTrazabilidad(String _id, String avi_codigo, String avi_nempresa, String avi_nedificio, String avi_nins,
                                  String avi_nmaquina, String avi_serie, String avi_domicilio, String avi_fecha, String avi_averia,
                                  String avi_urgencia, String avi_situacion, String avi_marca, String avi_modelo, String avi_poblacion,
                                  String avi_fechar, String avi_reparado, String avi_numero, String avi_email, String avi_operario,
                                  String avi_sec, String avi_estado, String avi_firmado, String avi_tipo, String avi_subtipo,
                                  String avi_fechap, String avi_maquina, String avi_nequipo, String avi_maqcodigoint, String avi_observaciones,
                                  String avi_visto, String avi_nestructura, String avi_tipo_departamento, String avi_llmador, String avi_categoria,
                                  String avi_descripcion, int posicion, String horasTrabajadas, String estructura, String maquina,
                                  String averia)
    {
        // Passes each argument on unchanged and in order, then adds "" for avi_accioncorr and
        // avi_accioncorrtexto.
        super(_id, avi_codigo, avi_nempresa, avi_nedificio, avi_nins, avi_nmaquina, avi_serie, avi_domicilio, avi_fecha, avi_averia,
                avi_urgencia, avi_situacion, avi_marca, avi_modelo, avi_poblacion, avi_fechar, avi_reparado, avi_numero, avi_email, avi_operario,
                avi_sec, avi_estado, avi_firmado, avi_tipo, avi_subtipo, avi_fechap, avi_maquina, avi_nequipo, avi_maqcodigoint, avi_observaciones,
                avi_visto, avi_nestructura, avi_tipo_departamento, avi_llmador, avi_categoria, avi_descripcion, posicion, horasTrabajadas, estructura, maquina,
                averia, "", "");
    }
}
