/*
 * Stand-in for io.github.vicmikhailau:MaskedEditText, served only as an aar built on androidx
 * appcompat (not served). An EditText that lays the digits typed into the layout's "mask"
 * attribute, where '#' stands for a digit and any other character is written as it is.
 */
package com.vicmikhailau.maskededittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {

    private String mascara;
    private boolean formatando;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("mask".equals(attrs.getAttributeName(i))) {
                mascara = attrs.getAttributeValue(i);
            }
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatando || mascara == null) {
                    return;
                }
                formatando = true;
                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder texto = new StringBuilder();
                int d = 0;
                for (int i = 0; i < mascara.length() && d < digitos.length(); i++) {
                    char c = mascara.charAt(i);
                    texto.append(c == '#' ? digitos.charAt(d++) : c);
                }
                s.replace(0, s.length(), texto);
                formatando = false;
            }
        });
    }
}
