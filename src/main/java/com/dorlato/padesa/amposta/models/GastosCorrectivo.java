package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * Same fields as Gastos except idlocal, which is a long defaulting to 0 rather than a String, so
 * the two types are not interchangeable.
 */
public class GastosCorrectivo implements Serializable{

    private static final long serialVersionUID = -5435670920302756945L;
    private String Material = "";
    private String Precio = "";
    private String unidades= "";
    private String idremoto= "";
    private long idlocal = 0;


    /**
     * Parameter order matches Gastos; only the type of the last argument differs.
     */
    public GastosCorrectivo (String material, String precio, String unidades, String usuarioremoto, String idremoto, long idlocal)
    {
        setIdlocal(idlocal);
        setMaterial(material);
        setPrecio (precio);
        setUnidades (unidades);
        setIdremoto(idremoto);
        setIdLocal(idlocal);
    }

    /**
     * @return the idlocal
     */
    public long getIdlocal() {return idlocal;}

    /**
     * @param idlocal the idlocal to set
     */
    public void setIdLocal(long idlocal) {
        this.idlocal = idlocal;
    }

    /**
     * @param idlocal the idlocal to set
     */
    public void setIdlocal(long idlocal) {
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
