package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void inicia() throws Exception {
        Apoio.SERVIDOR.recarrega();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void entra(String creci, String senha) {
        ((EditText) login.findViewById(R.id.edtCreci)).setText(creci);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void parCertoAbreLotesReservadosComOCorretor() {
        entra("12345", "ana123");
        Apoio.espera(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent proxima = org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity();
        assertEquals(LotesBloqueadosActivity.class.getName(), proxima.getComponent().getClassName());
        assertEquals("Ana Souza", proxima.getStringExtra("nome"));
        assertEquals("12345", proxima.getStringExtra("creci"));
        assertEquals(1, proxima.getIntExtra("id_corretor", 0));
        assertEquals(1, proxima.getIntExtra("id_empresa", 0));
    }

    @Test
    public void parErradoAlerta() {
        entra("12345", "errada");
        Apoio.esperaAlerta("Número do CRECI, ou senha inválidos!");
    }
}
