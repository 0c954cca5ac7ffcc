/*
 * Bare holder of 24 public String fields with only the implicit no-argument constructor and no
 * accessors; unlike Avisos the fields have no initializers, so each is null until assigned.
 */
package com.dorlato.padesa.amposta.models;

public class AvisosCompare {

    public String
            avi_codigo,
            avi_nempresa,
            avi_nedificio,
            avi_domicilio,
            avi_direccion,
            avi_maquina,
            avi_observaciones,
            avi_maqcodigoint,
            avi_nmaquina,
            avi_reparado,
            avi_situacion,
            avi_fecha,
            avi_fechar,
            avi_fechap,
            avi_averia,
            avi_tipo,
            avi_nequipo,
            avi_serie,
            avi_poblacion,
            avi_telefono,
            avi_operario,
            avi_email,
            avi_urgencia,
            avi_estado;
}
