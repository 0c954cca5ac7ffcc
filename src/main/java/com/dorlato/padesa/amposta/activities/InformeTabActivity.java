/*
 * Puts the two traceability list fragments in a ViewPager linked to a TabLayout, with tab titles
 * from string resources. Back and the Up arrow both end the screen with RESULT_OK and the extra
 * listv. The pager adapter creates the fragment for each position and takes its size from the
 * titles array.
 */
package com.dorlato.padesa.amposta.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoTrazabilidadFragment;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoTrazabilidadFragment2;
import com.google.android.material.tabs.TabLayout;

/**
 * Reports tab: the two traceability lists (general and maintenance) in tabs. It returns
 * listv=informe, so MainActivity reselects the tab the operator came from.
 */
public class InformeTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informe_tab);
        setTitle(R.string.informe_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final String[] titles = {getString(R.string.informe_tab_general), getString(R.string.informe_tab_mantenimiento)};
        ViewPager viewPager = findViewById(R.id.viewpager);
        // With this behaviour only the visible tab's fragment is resumed; the other one stays at
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the general list; any other position gets the maintenance list.
                return position == 0 ? new ListaCorrectivoTrazabilidadFragment() : new ListaCorrectivoTrazabilidadFragment2();
            }

            @Override
            public int getCount() {
                // The tab count follows the titles array, which has two entries.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("listv", "informe");
        setResult(RESULT_OK, intent);
        finish();
    }
}
