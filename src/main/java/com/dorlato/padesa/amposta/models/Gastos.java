package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * Shares its serialVersionUID literal with the other models. Streams are matched by class name as
 * well, so the shared value does not make these classes interchangeable.
 */
public class Gastos implements Serializable{

    private static final long serialVersionUID = -5435670920302756945L;
    private String Material = "";
    private String Precio = "";
    private String unidades= "";
    private String idremoto= "";
    private String idlocal= "";


    /**
     * All arguments are Strings in a fixed order. idlocal is a String here, unlike the long that
     * GastosCorrectivo uses.
     */
    public Gastos (String material, String precio, String unidades, String usuarioremoto, String idremoto, String idlocal)
    {
        setMaterial(material);
        setPrecio (precio);
        setUnidades (unidades);
        setIdremoto(idremoto);
        setIdlocal(idlocal);
    }

    /**
     * @return the idlocal
     */
    public String getIdlocal() {return idlocal;}

    public void setIdlocal(String idlocal) {
        this.idlocal = idlocal;
    }

    /**
     * @param idremoto the idremoto to set
     */
    public void setIdremoto(String idremoto) {
        this.idremoto = idremoto;
    }

    /**
     * @return the idremoto
     */
    public String getIdremoto() {
        return idremoto;
    }

    /**
     * @param material the Material to set
     */
    public void setMaterial(String material) {
        this.Material = material;
    }

    /**
     * @param precio the Precio to set
     */
    public void setPrecio(String precio) {
        this.Precio = precio;
    }

    /**
     * @param unidades the unidades to set
     */
    public void setUnidades(String unidades) {
        this.unidades = unidades;
    }


    /**
     * @return the Material
     */
    public String getMaterial() {
        return Material;
    }

    /**
     * @return the Precio
     */
    public String getPrecio() {
        return Precio;
    }

    /**
     * @return the unidades
     */
    public String getUnidades() {
        return unidades;
    }


}
