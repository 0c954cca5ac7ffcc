/*
 * Carries one machine record as public String fields that the constructor fills directly, with no
 * getters or setters.
 */
package com.dorlato.padesa.amposta.models;

public class MaquinasBusqueda {

	public String name;
	public String description;
	public String category;
    public String maq_Maquina;
    public String maq_Serie;
    public String maq_Empresa;
    public String maq_Edificio;
    public String maq_estructura;
    public String maq_Situacion;
    public String maq_nombre;
    public String maq_codigoint;
	public String _id; 

    /**
     * Argument order differs from the similar machine classes: _id comes third and category comes
     * last, so every positional call must follow this exact order of Strings.
     */
    public MaquinasBusqueda(String _name, String _description, String _id, String _maq_Maquina, String _maq_Serie, String _maq_Empresa, String _maq_Edificio, String _maq_estructura, String _maq_Situacion, String _maq_nombre, String _maq_codigoint , String category) {
		this.name=_name;
		this.description=_description;
		this._id=_id;
		this.maq_Maquina=_maq_Maquina;
		this.maq_Serie=_maq_Serie;
		this.maq_Empresa=_maq_Empresa;
		this.maq_Edificio=_maq_Edificio;
		this.maq_estructura=_maq_estructura;
		this.maq_Situacion=_maq_Situacion;
		this.maq_nombre=_maq_nombre;
		this.maq_codigoint=_maq_codigoint;
		this.category=category;
	}
	
}
