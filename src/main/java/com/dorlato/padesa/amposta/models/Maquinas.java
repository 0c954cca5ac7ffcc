package com.dorlato.padesa.amposta.models;

/**
 * name, description and category have getters but no setters, so they keep the values given at
 * construction.
 */
public class Maquinas {
	
	private String name;
	private String description;
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * getCategoryId and getCategoryName both return category, so the id and the name always hold
	 * the same text.
	 */
	public String getCategoryId() {
		return category;
	}

	public String getCategoryName() {
		return category;
	}

	


	/**
	 * _id and the maq_ fields also have setters below, so they may change after construction. Any
	 * of them holds null if the constructor was given null.
	 */
	private String category;
    private String _id;
    private String maq_Maquina;
    private String maq_Serie;
    private String maq_Empresa;
    private String maq_Edificio;
    private String maq_estructura;
    private String maq_Situacion;
    private String maq_nombre;
    private String maq_codigoint;

    /**
     * Twelve String parameters with category third. A misplaced argument compiles, so keep this
     * order in step with every caller and with MaquinasHeader, which uses the same order.
     */
    public Maquinas(String _name, String _description, String _category, String _id, String _maq_Maquina, String _maq_Serie, String _maq_Empresa, String _maq_Edificio, String _maq_estructura, String _maq_Situacion, String _maq_nombre, String _maq_codigoint) {
		this.name=_name;
		this.description=_description;
		this.category=_category;
		this._id=_id;
		this.maq_Maquina=_maq_Maquina;
		this.maq_Serie=_maq_Serie;
		this.maq_Empresa=_maq_Empresa;
		this.maq_Edificio=_maq_Edificio;
		this.maq_estructura=_maq_estructura;
		this.maq_Situacion=_maq_Situacion;
		this.maq_nombre=_maq_nombre;
		this.maq_codigoint=_maq_codigoint;
	}

	/**
     * @return the _id
     */
    public String get_id() {
        return _id;
    }
    /**
     * @return the maq_Maquina
     */
    public String getMaq_Maquina() {
        return maq_Maquina;
    }
    /**
     * @return the maq_Serie
     */
    public String getMaq_Serie() {
        return maq_Serie;
    }
    /**
     * @return the maq_Empresa
     */
    public String getMaq_Empresa() {
        return maq_Empresa;
    }
    /**
     * @return the maq_Edificio
     */
    public String getMaq_Edificio() {
        return maq_Edificio;
    }
    /**
     * @return the maq_estructura
     */
    public String getMaq_estructura() {
        return maq_estructura;
    }
    /**
     * @return the maq_Situacion
     */
    public String getMaq_Situacion() {
        return maq_Situacion;
    }
    /**
     * @return the maq_nombre
     */
    public String getMaq_nombre() {
        return maq_nombre;
    }
    /**
     * @return the maq_codigoint
     */
    public String getMaq_codigoint() {
        return maq_codigoint;
    }
    
    /**
     * @param _id the _id to set
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * @param maq_Maquina the maq_Maquina to set
     */
    public void setMaq_Maquina(String maq_Maquina) {
        this.maq_Maquina = maq_Maquina;
    }
    /**
     * @param maq_Serie the maq_Serie to set
     */ 
    public void setMaq_Serie(String maq_Serie) {
        this.maq_Serie = maq_Serie;
    }
    /**
     * @param maq_Empresa the maq_Empresa to set
     */
    public void setMaq_Empresa(String maq_Empresa) {
        this.maq_Empresa = maq_Empresa;
    }

    /**
     * @param maq_Edificio the maq_Edificio to set
     */
    public void setMaq_Edificio(String maq_Edificio) {
        this.maq_Edificio = maq_Edificio;
    }

    /**
     * @param maq_estructura the maq_estructura to set
     */
    public void setMaq_estructura(String maq_estructura) {
        this.maq_estructura = maq_estructura;
    }
    /**
     * @param maq_Situacion the maq_Situacion to set
     */
    public void setMaq_Situacion(String maq_Situacion) {
        this.maq_Situacion = maq_Situacion;
    }
    /**
     * @param maq_nombre the maq_nombre to set
     */
    public void setMaq_nombre(String maq_nombre) {
        this.maq_nombre = maq_nombre;
    }

    /**
     * @param maq_codigoint the maq_codigoint to set
     */
    public void setMaq_codigoint(String maq_codigoint) {
        this.maq_codigoint = maq_codigoint;
    }

	
    
}
