package com.dorlato.padesa.amposta.models;

/**
 * A preventive order (table diario) as compared between the local row and the server copy. No
 * initializers and no constructor, so every field starts null until filled.
 */
public class Diario {

    public String
            dia_codigo,
            dia_nempresa,
            dia_nedificio,
            dia_estructura,
            dia_fecha,
            dia_fechar,
            dia_estado,
            dia_operario,
            dia_observaciones,
            dia_operacion,
            dia_direccion,
            dia_telefono,
            dia_maquinan;
}
