/*
 * Lets the user switch the app language between English and Chinese. When the view is created, an
 * indicator image marks the current choice. Each row click applies the new locale, saves the
 * choice in DataCach under "LANGUAGE_LOCALE_DATA", and recreates the activity so its screens are
 * rebuilt under that locale.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.LocaleUtils;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;

import java.util.Locale;

public class SettingsFragment extends BaseFragment {
    private LinearLayout _llEnglish;
    private LinearLayout _llChina;
    private ImageView _ivEnglish;
    private ImageView _ivChinese;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _llEnglish = view.findViewById(R.id.llEnglish);
        _llChina = view.findViewById(R.id.llChina);
        _ivEnglish = view.findViewById(R.id.selected_english);
        _ivChinese = view.findViewById(R.id.selected_chinese);

        // The selected locale code decides which indicator is shown: "en" shows only the English
        // one, "zh" shows only the Chinese one, and any other code hides both.
        String defaultLanguage = LocaleUtils.getSelectedLocale();

        _ivEnglish.setVisibility(defaultLanguage.equals("en")
                ? View.VISIBLE : View.GONE);
        
        _ivChinese.setVisibility(defaultLanguage.equals("zh")
                ? View.VISIBLE : View.GONE);

        _llEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters here. The locale and configuration are updated and the choice is
                // saved before recreate, so the rebuilt activity sees the new setting.
                LocaleUtils.setLocale(new Locale("en"));
                LocaleUtils.updateConfig(getActivity().getApplication(),
                        getActivity().getApplication().getBaseContext().getResources().getConfiguration());
                DataCach.setData("LANGUAGE_LOCALE_DATA", "en");

                getActivity().recreate();
            }
        });

        _llChina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the English row, using the "zh" code.
                LocaleUtils.setLocale(new Locale("zh"));
                LocaleUtils.updateConfig(getActivity().getApplication(),
                        getActivity().getApplication().getBaseContext().getResources().getConfiguration());
                DataCach.setData("LANGUAGE_LOCALE_DATA", "zh");

                getActivity().recreate();
            }
        });
    }
}
