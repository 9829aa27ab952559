/*
 * Stand-in for appcompat-v7 28.0.0's AlertDialog and its Builder (appcompat-v7 needs
 * android.arch.lifecycle, which is not served). It is the platform's AlertDialog with the
 * Builder members that the app calls.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * This class extends the platform AlertDialog, whereas appcompat's AlertDialog extends
 * AppCompatDialog. Its Builder also keeps only a title, a message, cancelable and two buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private CharSequence titulo, mensagem, textoPositivo, textoNegativo;
        private DialogInterface.OnClickListener ouvintePositivo, ouvinteNegativo;
        private boolean cancelavel = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence titulo) {
            this.titulo = titulo;
            return this;
        }

        public Builder setMessage(CharSequence mensagem) {
            this.mensagem = mensagem;
            return this;
        }

        public Builder setCancelable(boolean cancelavel) {
            this.cancelavel = cancelavel;
            return this;
        }

        public Builder setPositiveButton(CharSequence texto, DialogInterface.OnClickListener ouvinte) {
            textoPositivo = texto;
            ouvintePositivo = ouvinte;
            return this;
        }

        public Builder setNegativeButton(CharSequence texto, DialogInterface.OnClickListener ouvinte) {
            textoNegativo = texto;
            ouvinteNegativo = ouvinte;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(titulo);
            dialog.setMessage(mensagem);
            if (textoPositivo != null) {
                dialog.setButton(BUTTON_POSITIVE, textoPositivo, ouvintePositivo);
            }
            if (textoNegativo != null) {
                dialog.setButton(BUTTON_NEGATIVE, textoNegativo, ouvinteNegativo);
            }
            dialog.setCancelable(cancelavel);
            return dialog;
        }
    }
}
