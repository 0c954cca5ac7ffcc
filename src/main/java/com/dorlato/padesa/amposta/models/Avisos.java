/*
 * Carries one record as 53 public String fields, each with a getter and setter, filled all at once
 * by a single 53-argument constructor that routes every value through the setters. Nothing is
 * parsed, trimmed or checked: dates, codes and flags stay as whatever strings the caller passed,
 * null included. Because the fields are public, other code can read or overwrite them directly and
 * bypass the accessors. The one irregular pair is avi_motivo_reapertura, whose setter is private
 * and whose getter is get_Avi_motivo_reapertura, so after construction outside code can change it
 * only through the field.
 */
package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * Has no no-argument constructor, so every instance is built through the 53-argument one, and
 * default serialization writes all the String fields since no custom read or write hooks are
 * declared.
 */
public class Avisos implements Serializable {

    /**
     * Public rather than private, and the same value appears in Archivos and ArchivosCorrectivo;
     * changing it makes Java serialization reject previously written Avisos streams with an
     * InvalidClassException.
     */
    public static final long serialVersionUID = -5435670920302756945L;

    /**
     * Every field starts as an empty string, but the only constructor overwrites all 53 through
     * setters, so the empty defaults never survive construction and a field is null afterwards
     * only if null was passed; the declaration order here puts avi_motivo_reapertura before
     * modificado, the reverse of the constructor's parameter order.
     */
    public String
            _id = "",
            avi_codigo = "",
            avi_nempresa = "",
            avi_nedificio = "",
            avi_nins = "",
            avi_nmaquina = "",
            avi_serie = "",
            avi_fecha = "",
            avi_llmador = "",
            avi_averia = "",
            avi_urgencia = "",
            avi_situacion = "",
            avi_marca = "",
            avi_modelo = "",
            avi_poblacion = "",
            avi_domicilio = "",
            avi_fechar = "",
            avi_reparado = "",
            avi_numero = "",
            avi_email = "",
            avi_operario = "",
            avi_sec = "",
            avi_firmado = "",
            avi_tipo = "",
            avi_estado = "",
            avi_subtipo = "",
            avi_fechap = "",
            avi_nequipo = "",
            avi_maqcodigoint = "",
            avi_visto = "",
            avi_nestructura = "",
            avi_observaciones = "",
            avi_tipo_departamento = "",
            avi_tipo_correctivo = "",
            avi_tipo_ot = "",
            avi_auditoria = "",
            avi_categoria = "",
            avi_subtipoot = "",
            avi_descripcion = "",
            avi_detector = "",
            avi_departamento = "",
            avi_responsable = "",
            avi_coordinador = "",
            avi_prioridad = "",
            avi_fecha_planificacion = "",
            avi_nro_ot = "",
            avi_guardado_en_app = "",
            avi_motivo_reapertura = "",
            modificado = "",
            detector_nombre = "",
            avi_despachador = "",
            avi_reparacion = "",
            avi_accion_correctora = "";

    /**
     * The avi_despachador and detector_nombre accessors sit before the constructor but behave like
     * the rest: a plain read or write of the public field with no checks.
     */
    public String getAvi_despachador() {
        return avi_despachador;
    }

    public void setAvi_despachador(String avi_despachador) {
        this.avi_despachador = avi_despachador;
    }

    public String getDetector_nombre() {
        return detector_nombre;
    }

    public void setDetector_nombre(String detector_nombre) {
        this.detector_nombre = detector_nombre;
    }

    /**
     * Private, unlike every other setter, so outside this class the value given to the constructor
     * can be replaced only by assigning the public avi_motivo_reapertura field; being private it
     * also cannot be overridden, whereas the public setters the constructor calls can be.
     */
    private void setAvi_motivo_reapertura(String avi_motivo_reapertura) {
        this.avi_motivo_reapertura = avi_motivo_reapertura;
    }


    /**
     * Parameters are positional and all Strings, so a swapped pair still compiles; modificado is
     * the 48th parameter and avi_motivo_reapertura the 49th, opposite to the field declarations,
     * so a caller that lines up arguments by field order would store the modificado value in
     * avi_motivo_reapertura and the other way round.
     */
    public Avisos(String _id,
                  String avi_codigo,
                  String avi_nempresa,
                  String avi_nedificio,
                  String avi_nins,
                  String avi_nmaquina,
                  String avi_serie,
                  String avi_fecha,
                  String avi_llmador,
                  String avi_averia,
                  String avi_urgencia,
                  String avi_situacion,
                  String avi_marca,
                  String avi_modelo,
                  String avi_poblacion,
                  String avi_domicilio,
                  String avi_fechar,
                  String avi_reparado,
                  String avi_numero,
                  String avi_email,
                  String avi_operario,
                  String avi_sec,
                  String avi_firmado,
                  String avi_tipo,
                  String avi_estado,
                  String avi_subtipo,
                  String avi_fechap,
                  String avi_nequipo,
                  String avi_maqcodigoint,
                  String avi_visto,
                  String avi_nestructura,
                  String avi_observaciones,
                  String avi_tipo_departamento,
                  String avi_tipo_correctivo,
                  String avi_tipo_ot,
                  String avi_auditoria,
                  String avi_categoria,
                  String avi_subtipoot,
                  String avi_descripcion,
                  String avi_detector,
                  String avi_departamento,
                  String avi_responsable,
                  String avi_coordinador,
                  String avi_prioridad,
                  String avi_fecha_planificacion,
                  String avi_nro_ot,
                  String avi_guardado_en_app,
                  String modificado,
                  String avi_motivo_reapertura,
                  String detector_nombre,
                  String avi_despachador,
                  String avi_reparacion,
                  String avi_accion_correctora) {

        // Each value goes through its setter in parameter order; the setters other than
        // setAvi_motivo_reapertura are public and non-final, so a subclass overriding one would
        // have its override run during this constructor, before the subclass's own field
        // initializers.
        set_id(_id);
        setAvi_codigo(avi_codigo);
        setAvi_nempresa(avi_nempresa);
        setAvi_nedificio(avi_nedificio);
        setAvi_nins(avi_nins);
        setAvi_nmaquina(avi_nmaquina);
        setAvi_serie(avi_serie);
        setAvi_fecha(avi_fecha);
        setAvi_llmador(avi_llmador);
        setAvi_averia(avi_averia);
        setAvi_urgencia(avi_urgencia);
        setAvi_situacion(avi_situacion);
        setAvi_marca(avi_marca);
        setAvi_modelo(avi_modelo);
        setAvi_poblacion(avi_poblacion);
        setAvi_domicilio(avi_domicilio);
        setAvi_fechar(avi_fechar);
        setAvi_reparado(avi_reparado);
        setAvi_numero(avi_numero);
        setAvi_email(avi_email);
        setAvi_operario(avi_operario);
        setAvi_sec(avi_sec);
        setAvi_firmado(avi_firmado);
        setAvi_tipo(avi_tipo);
        setAvi_estado(avi_estado);
        setAvi_subtipo(avi_subtipo);
        setAvi_fechap(avi_fechap);
        setAvi_nequipo(avi_nequipo);
        setAvi_maqcodigoint(avi_maqcodigoint);
        setAvi_visto(avi_visto);
        setAvi_nestructura(avi_nestructura);
        setAvi_observaciones(avi_observaciones);
        setAvi_tipo_departamento(avi_tipo_departamento);
        setAvi_tipo_correctivo(avi_tipo_correctivo);
        setAvi_tipo_ot(avi_tipo_ot);
        setAvi_auditoria(avi_auditoria);
        setAvi_categoria(avi_categoria);
        setAvi_subtipoot(avi_subtipoot);
        setAvi_descripcion(avi_descripcion);
        setAvi_detector(avi_detector);
        setAvi_departamento(avi_departamento);
        setAvi_responsable(avi_responsable);
        setAvi_coordinador(avi_coordinador);
        setAvi_prioridad(avi_prioridad);
        setAvi_fecha_planificacion(avi_fecha_planificacion);
        setAvi_nro_ot(avi_nro_ot);
        setAvi_guardado_en_app(avi_guardado_en_app);
        // These two calls follow the parameter order, modificado then avi_motivo_reapertura, so
        // the mismatch with the field order has no effect inside the class and matters only to
        // callers.
        setModificado(modificado);
        // The only call to the private setter within this class, which makes construction the sole
        // point where this class itself assigns avi_motivo_reapertura.
        setAvi_motivo_reapertura(avi_motivo_reapertura);
        setDetector_nombre(detector_nombre);
        setAvi_despachador(avi_despachador);
        setAvi_reparacion(avi_reparacion);
        setAvi_accion_correctora(avi_accion_correctora);
    }


    /**
     * Getters return the stored reference unchanged, so a field that was set to null comes back
     * null and callers invoking methods on the result must allow for that.
     */
    public String get_id() {
        return _id;
    }

    public String getAvi_codigo() {
        return avi_codigo;
    }

    public String getAvi_nempresa() {
        return avi_nempresa;
    }

    public String getAvi_nedificio() {
        return avi_nedificio;
    }

    public String getAvi_nins() {
        return avi_nins;
    }

    public String getAvi_nmaquina() {
        return avi_nmaquina;
    }

    public String getAvi_serie() {
        return avi_serie;
    }

    /**
     * avi_fecha, like avi_fechar, avi_fechap and avi_fecha_planificacion, is kept as an unparsed
     * String, so its format is whatever was passed in and comparing two of these values with
     * compareTo orders them character by character, not by date.
     */
    public String getAvi_fecha() {
        return avi_fecha;
    }

    public String getAvi_llmador() {
        return avi_llmador;
    }

    public String getAvi_averia() {
        return avi_averia;
    }

    public String getAvi_urgencia() {
        return avi_urgencia;
    }

    public String getAvi_situacion() {
        return avi_situacion;
    }

    public String getAvi_marca() {
        return avi_marca;
    }

    public String getAvi_modelo() {
        return avi_modelo;
    }

    public String getAvi_poblacion() {
        return avi_poblacion;
    }

    public String getAvi_domicilio() {
        return avi_domicilio;
    }

    public String getAvi_fechar() {
        return avi_fechar;
    }

    public String getAvi_reparado() {
        return avi_reparado;
    }

    /**
     * Returned as a String rather than a number, so a value of "007" keeps its leading zeros and
     * is not equal to "7" under equals.
     */
    public String getAvi_numero() {
        return avi_numero;
    }

    public String getAvi_email() {
        return avi_email;
    }

    public String getAvi_operario() {
        return avi_operario;
    }

    public String getAvi_sec() {
        return avi_sec;
    }

    public String getAvi_firmado() {
        return avi_firmado;
    }

    public String getAvi_tipo() {
        return avi_tipo;
    }

    public String getAvi_estado() {
        return avi_estado;
    }

    public String getAvi_subtipo() {
        return avi_subtipo;
    }

    public String getAvi_fechap() {
        return avi_fechap;
    }

    public String getAvi_nequipo() {
        return avi_nequipo;
    }

    public String getAvi_maqcodigoint() {
        return avi_maqcodigoint;
    }

    public String getAvi_visto() {
        return avi_visto;
    }

    public String getAvi_nestructura() {
        return avi_nestructura;
    }

    public String getAvi_observaciones() {
        return avi_observaciones;
    }

    public String getAvi_tipo_departamento() {
        return avi_tipo_departamento;
    }

    public String getAvi_tipo_correctivo() {
        return avi_tipo_correctivo;
    }

    public String getAvi_tipo_ot() {
        return avi_tipo_ot;
    }

    public String getAvi_auditoria() {
        return avi_auditoria;
    }

    public String getAvi_categoria() {
        return avi_categoria;
    }

    public String getAvi_subtipoot() {
        return avi_subtipoot;
    }

    public String getAvi_descripcion() {
        return avi_descripcion;
    }

    public String getAvi_detector() {
        return avi_detector;
    }

    public String getAvi_departamento() {
        return avi_departamento;
    }

    public String getAvi_responsable() {
        return avi_responsable;
    }

    public String getAvi_coordinador() {
        return avi_coordinador;
    }

    public String getAvi_prioridad() {
        return avi_prioridad;
    }

    public String getAvi_fecha_planificacion() {
        return avi_fecha_planificacion;
    }

    public String getAvi_nro_ot() {
        return avi_nro_ot;
    }

    public String getAvi_guardado_en_app() {
        return avi_guardado_en_app;
    }

    /**
     * Unlike most fields, modificado has no avi_ prefix, as with detector_nombre, so its accessors
     * are getModificado and setModificado rather than an avi_ form.
     */
    public String getModificado() {
        return modificado;
    }

    /**
     * Setters store the argument without copying or checking; String is immutable, so sharing the
     * reference cannot let a caller alter the stored text later, and passing null replaces the
     * previous value with null.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAvi_codigo(String avi_codigo) {
        this.avi_codigo = avi_codigo;
    }

    public void setAvi_nempresa(String avi_nempresa) {
        this.avi_nempresa = avi_nempresa;
    }

    public void setAvi_nedificio(String avi_nedificio) {
        this.avi_nedificio = avi_nedificio;
    }

    public void setAvi_nins(String avi_nins) {
        this.avi_nins = avi_nins;
    }

    public void setAvi_nmaquina(String avi_nmaquina) {
        this.avi_nmaquina = avi_nmaquina;
    }

    public void setAvi_serie(String avi_serie) {
        this.avi_serie = avi_serie;
    }

    public void setAvi_fecha(String avi_fecha) {
        this.avi_fecha = avi_fecha;
    }

    public void setAvi_llmador(String avi_llmador) {
        this.avi_llmador = avi_llmador;
    }

    public void setAvi_averia(String avi_averia) {
        this.avi_averia = avi_averia;
    }

    public void setAvi_urgencia(String avi_urgencia) {
        this.avi_urgencia = avi_urgencia;
    }

    public void setAvi_situacion(String avi_situacion) {
        this.avi_situacion = avi_situacion;
    }

    public void setAvi_marca(String avi_marca) {
        this.avi_marca = avi_marca;
    }

    public void setAvi_modelo(String avi_modelo) {
        this.avi_modelo = avi_modelo;
    }

    public void setAvi_poblacion(String avi_poblacion) {
        this.avi_poblacion = avi_poblacion;
    }

    public void setAvi_domicilio(String avi_domicilio) {
        this.avi_domicilio = avi_domicilio;
    }

    public void setAvi_fechar(String avi_fechar) {
        this.avi_fechar = avi_fechar;
    }

    public void setAvi_reparado(String avi_reparado) {
        this.avi_reparado = avi_reparado;
    }

    public void setAvi_numero(String avi_numero) {
        this.avi_numero = avi_numero;
    }

    /**
     * No format check is made here: any string, including an empty one or null, is stored as the
     * email value.
     */
    public void setAvi_email(String avi_email) {
        this.avi_email = avi_email;
    }

    public void setAvi_operario(String avi_operario) {
        this.avi_operario = avi_operario;
    }

    public void setAvi_sec(String avi_sec) {
        this.avi_sec = avi_sec;
    }

    public void setAvi_firmado(String avi_firmado) {
        this.avi_firmado = avi_firmado;
    }

    public void setAvi_tipo(String avi_tipo) {
        this.avi_tipo = avi_tipo;
    }

    public void setAvi_estado(String avi_estado) {
        this.avi_estado = avi_estado;
    }

    public void setAvi_subtipo(String avi_subtipo) {
        this.avi_subtipo = avi_subtipo;
    }

    public void setAvi_fechap(String avi_fechap) {
        this.avi_fechap = avi_fechap;
    }

    public void setAvi_nequipo(String avi_nequipo) {
        this.avi_nequipo = avi_nequipo;
    }

    public void setAvi_maqcodigoint(String avi_maqcodigoint) {
        this.avi_maqcodigoint = avi_maqcodigoint;
    }

    public void setAvi_visto(String avi_visto) {
        this.avi_visto = avi_visto;
    }

    public void setAvi_nestructura(String avi_nestructura) {
        this.avi_nestructura = avi_nestructura;
    }

    public void setAvi_observaciones(String avi_observaciones) {
        this.avi_observaciones = avi_observaciones;
    }

    public void setAvi_tipo_departamento(String avi_tipo_departamento) {
        this.avi_tipo_departamento = avi_tipo_departamento;
    }

    public void setAvi_tipo_correctivo(String avi_tipo_correctivo) {
        this.avi_tipo_correctivo = avi_tipo_correctivo;
    }

    public void setAvi_tipo_ot(String avi_tipo_ot) {
        this.avi_tipo_ot = avi_tipo_ot;
    }

    public void setAvi_auditoria(String avi_auditoria) {
        this.avi_auditoria = avi_auditoria;
    }

    public void setAvi_categoria(String avi_categoria) {
        this.avi_categoria = avi_categoria;
    }

    public void setAvi_subtipoot(String avi_subtipoot) {
        this.avi_subtipoot = avi_subtipoot;
    }

    public void setAvi_descripcion(String avi_descripcion) {
        this.avi_descripcion = avi_descripcion;
    }

    public void setAvi_detector(String avi_detector) {
        this.avi_detector = avi_detector;
    }

    public void setAvi_departamento(String avi_departamento) {
        this.avi_departamento = avi_departamento;
    }

    public void setAvi_responsable(String avi_responsable) {
        this.avi_responsable = avi_responsable;
    }

    public void setAvi_coordinador(String avi_coordinador) {
        this.avi_coordinador = avi_coordinador;
    }

    public void setAvi_prioridad(String avi_prioridad) {
        this.avi_prioridad = avi_prioridad;
    }

    public void setAvi_fecha_planificacion(String avi_fecha_planificacion) {
        this.avi_fecha_planificacion = avi_fecha_planificacion;
    }

    public void setAvi_nro_ot(String avi_nro_ot) {
        this.avi_nro_ot = avi_nro_ot;
    }

    public void setAvi_guardado_en_app(String avi_guardado_en_app) {
        this.avi_guardado_en_app = avi_guardado_en_app;
    }

    public void setModificado(String modificado) {
        this.modificado = modificado;
    }

    /**
     * The underscore after get breaks the getAvi_ pattern every other getter follows, so callers
     * must use this exact name or the public field to read avi_motivo_reapertura.
     */
    public String get_Avi_motivo_reapertura() {
        return avi_motivo_reapertura;
    }

    /**
     * The avi_reparacion and avi_accion_correctora setters follow the same store-as-is rule, with
     * no check on the text passed.
     */
    public void setAvi_reparacion(String avi_reparacion) {
        this.avi_reparacion = avi_reparacion;
    }

    public void setAvi_accion_correctora(String avi_accion_correctora) {
        this.avi_accion_correctora = avi_accion_correctora;
    }

    /**
     * Like every getter here, returns the field as currently held, so a direct assignment to the
     * public field is seen on the next call.
     */
    public String getAvi_reparacion() {
        return avi_reparacion;
    }

    public String getAvi_accion_correctora() {
        return avi_accion_correctora;
    }
}
