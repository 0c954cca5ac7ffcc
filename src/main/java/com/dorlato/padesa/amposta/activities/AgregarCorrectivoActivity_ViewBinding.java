/*
 * Binds AgregarCorrectivoActivity's views to its fields by layout id and wires four image buttons
 * to its click handlers; unbind undoes all of it. The constructor looks up each required view in
 * source and fails with the quoted field description if a view is absent or has the wrong type. It
 * keeps the four clickable views in the view7f fields so unbind can later detach their listeners.
 * The one-argument constructor binds against the activity window's decor view, so the content view
 * must already be set. unbind may run only once, because it clears target first.
 */
package com.dorlato.padesa.amposta.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.components.CustomEditText;

public class AgregarCorrectivoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, which marks the binding as cleared.
   */
  private AgregarCorrectivoActivity target;

  /**
   * Clickable views kept only so unbind can remove their listeners; each pairs with one handler
   * set in the constructor.
   */
  private View view7f09008a;

  private View view7f090213;

  private View view7f090089;

  private View view7f090088;

  public AgregarCorrectivoActivity_ViewBinding(AgregarCorrectivoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AgregarCorrectivoActivity_ViewBinding(final AgregarCorrectivoActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws at binding time if the id is missing from source or the view is not of
    // the given class (TextView or CustomEditText). A layout change that drops or retypes one of
    // these views therefore fails here.
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_edificio = Utils.findRequiredViewAsType(source, R.id.txt_edificio, "field 'txt_edificio'", TextView.class);
    target.txt_estructura = Utils.findRequiredViewAsType(source, R.id.txt_estructura, "field 'txt_estructura'", TextView.class);
    target.txt_equipo = Utils.findRequiredViewAsType(source, R.id.txt_equipo, "field 'txt_equipo'", TextView.class);
    target.txt_avi_tipo_ot = Utils.findRequiredViewAsType(source, R.id.txt_avi_tipo_ot, "field 'txt_avi_tipo_ot'", TextView.class);
    target.txt_auditoria = Utils.findRequiredViewAsType(source, R.id.txt_auditoria, "field 'txt_auditoria'", TextView.class);
    target.txt_avi_tipo_departamento = Utils.findRequiredViewAsType(source, R.id.txt_avi_tipo_departamento, "field 'txt_avi_tipo_departamento'", TextView.class);
    target.txt_fecha_planificacion = Utils.findRequiredViewAsType(source, R.id.txt_fecha_planificacion, "field 'txt_fecha_planificacion'", TextView.class);
    target.txtAviSituacion = Utils.findRequiredViewAsType(source, R.id.txt_avi_situacion, "field 'txtAviSituacion'", CustomEditText.class);
    target.txtAviTipoEstado = Utils.findRequiredViewAsType(source, R.id.txt_avi_tipo_estado, "field 'txtAviTipoEstado'", TextView.class);
    target.txtCategoria = Utils.findRequiredViewAsType(source, R.id.txt_categoria, "field 'txtCategoria'", TextView.class);
    target.txtSubtipoOT = Utils.findRequiredViewAsType(source, R.id.txt_SubtipoOT, "field 'txtSubtipoOT'", TextView.class);
    target.txtDetector = Utils.findRequiredViewAsType(source, R.id.txt_detector, "field 'txtDetector'", TextView.class);
    target.txt_departamento = Utils.findRequiredViewAsType(source, R.id.txt_departamento, "field 'txt_departamento'", TextView.class);
    target.txtResponsable = Utils.findRequiredViewAsType(source, R.id.txt_responsable, "field 'txtResponsable'", TextView.class);
    target.txtCoordinador = Utils.findRequiredViewAsType(source, R.id.txt_coordinador, "field 'txtCoordinador'", CustomEditText.class);
    target.txtPrioridad = Utils.findRequiredViewAsType(source, R.id.txt_prioridad, "field 'txtPrioridad'", CustomEditText.class);
    target.txtNroOt = Utils.findRequiredViewAsType(source, R.id.txt_nro_ot, "field 'txtNroOt'", CustomEditText.class);
    target.txt_lbl_tiempo = Utils.findRequiredViewAsType(source, R.id.txt_lbl_tiempo, "field 'txt_lbl_tiempo'", TextView.class);
    target.txt_tiempo = Utils.findRequiredViewAsType(source, R.id.txt_tiempo, "field 'txt_tiempo'", TextView.class);
    // Clickable views are fetched once, cast into the field and then given a listener. The
    // description names both the field and the handler, so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.cambiarTiempo, "field 'cambiarTiempo' and method 'doClickshowPicker'");
    target.cambiarTiempo = Utils.castView(view, R.id.cambiarTiempo, "field 'cambiarTiempo'", ImageButton.class);
    view7f09008a = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a burst of taps reaches
    // doClickshowPicker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an ImageButton before handing it to the
        // activity's handler.
        target.doClickshowPicker(Utils.castParam(p0, "doClick", 0, "doClickshowPicker", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.showPicker, "field 'showPicker' and method 'doClickShowPickerDate'");
    target.showPicker = Utils.castView(view, R.id.showPicker, "field 'showPicker'", ImageButton.class);
    view7f090213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClickShowPickerDate(Utils.castParam(p0, "doClick", 0, "doClickShowPickerDate", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cambiarMaquina, "field 'cambiarMaquina' and method 'doClickCambiarMaquina'");
    target.cambiarMaquina = Utils.castView(view, R.id.cambiarMaquina, "field 'cambiarMaquina'", ImageButton.class);
    view7f090089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClickCambiarMaquina(Utils.castParam(p0, "doClick", 0, "doClickCambiarMaquina", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cambiarAveria, "field 'cambiarAveria' and method 'doClickCambiarAveria'");
    target.cambiarAveria = Utils.castView(view, R.id.cambiarAveria, "field 'cambiarAveria'", ImageButton.class);
    view7f090088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClickCambiarAveria(Utils.castParam(p0, "doClick", 0, "doClickCambiarAveria", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    AgregarCorrectivoActivity target = this.target;
    // Reading target and then nulling it makes a second unbind call throw rather than clear fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field leaves the activity with no view references after unbind.
    target.txt_title = null;
    target.txt_edificio = null;
    target.txt_estructura = null;
    target.txt_equipo = null;
    target.txt_avi_tipo_ot = null;
    target.txt_auditoria = null;
    target.txt_avi_tipo_departamento = null;
    target.txt_fecha_planificacion = null;
    target.txtAviSituacion = null;
    target.txtAviTipoEstado = null;
    target.txtCategoria = null;
    target.txtSubtipoOT = null;
    target.txtDetector = null;
    target.txt_departamento = null;
    target.txtResponsable = null;
    target.txtCoordinador = null;
    target.txtPrioridad = null;
    target.txtNroOt = null;
    target.txt_lbl_tiempo = null;
    target.txt_tiempo = null;
    target.cambiarTiempo = null;
    target.showPicker = null;
    target.cambiarMaquina = null;
    target.cambiarAveria = null;

    // Listeners are removed from the kept views too, because each anonymous listener holds the
    // target activity.
    view7f09008a.setOnClickListener(null);
    view7f09008a = null;
    view7f090213.setOnClickListener(null);
    view7f090213 = null;
    view7f090089.setOnClickListener(null);
    view7f090089 = null;
    view7f090088.setOnClickListener(null);
    view7f090088 = null;
  }
}
