package com.dorlato.padesa.amposta.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named by the signature screens' way back for module "agrega_preventivo"; nothing starts it.
 */
public class AgregarPreventivoActivity extends AppCompatActivity {
}
