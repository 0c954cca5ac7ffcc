/*
 * Serializable pair of archivo and src strings matching Archivos field for field, serialVersionUID
 * included; the constructor sets both through public, overridable setters, so the empty defaults
 * never survive construction and null arguments stay null.
 */
package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

public class ArchivosCorrectivo implements Serializable {

    private static final long serialVersionUID = -5435670920302756945L;
    private String archivo = "";
    private String src = "";

    public ArchivosCorrectivo(String archivo, String src) {
        setArchivo(archivo);
        setSrc(src);
    }

    public void setArchivo(String archivo) {
        this.archivo = archivo;
    }

    public String getArchivo() {
        return archivo;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }

}
