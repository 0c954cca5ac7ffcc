/*
 * Serializable pair of archivo and src strings; the only constructor overwrites both empty-string
 * defaults through the public setters, so an instance holds exactly what was passed, null
 * included.
 */
package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

public class Archivos implements Serializable {

    private static final long serialVersionUID = -5435670920302756945L;
    private String archivo = "";
    private String src = "";

    public Archivos(String archivo, String src) {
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
