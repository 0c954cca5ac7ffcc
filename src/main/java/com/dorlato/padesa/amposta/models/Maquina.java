/*
 * Holds the "maquinas" table name and its column names as constants, plus public fields for one
 * row's values.
 */
package com.dorlato.padesa.amposta.models;

public class Maquina {

	public static final String TABLE = "maquinas";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ID = "maq_Maquina";
    public static final String KEY_name= "maq_nombre";
    public static final String KEY_situacion = "maq_Situacion" ;
    
    
    public String maq_nombre;
    public int maq_Maquina;
    public int situacion; 
    
}
