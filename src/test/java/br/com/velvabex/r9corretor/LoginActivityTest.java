package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.velvabex.r9corretor.util.Config;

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
        Apoio.digita(login, R.id.edtCreci, creci);
        Apoio.digita(login, R.id.edtSenha, senha);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void parCertoAbreLotesReservadosComOCorretor() {
        entra("12345", "ana123");
        // peek leaves the intent in the queue, so the next line can still take it.
        Apoio.espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent proxima = shadowOf(login).getNextStartedActivity();
        assertEquals(LotesBloqueadosActivity.class.getName(), proxima.getComponent().getClassName());
        assertEquals("Ana Souza", proxima.getStringExtra("nome"));
        assertEquals("12345", proxima.getStringExtra("creci"));
        assertEquals(1, proxima.getIntExtra("id_corretor", 0));
        assertEquals(1, proxima.getIntExtra("id_empresa", 0));
    }

    @Test
    public void parErradoOuCamposVaziosSaoRecusados() {
        entra("12345", "errada");
        Apoio.esperaAlerta("Número do CRECI, ou senha inválidos!").dismiss();
        // Empty fields must give the same message as a wrong password.
        entra("", "");
        Apoio.esperaAlerta("Número do CRECI, ou senha inválidos!");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void erroHttpRespostaSemJsonEFaltaDeConexaoAlertam() {
        String endereco = Config.sURL_LOGIN;
        try {
            Config.sURL_LOGIN = Apoio.SERVIDOR.getEndereco() + "fotos/lote1_frente.png";
            entra("12345", "ana123");
            Apoio.esperaAlerta("Erro de comunicação. Tente novamente.").dismiss();
            // The progress dialog must close after a failed reply before the next attempt is made.
            Apoio.esperaProgressoFechar();
            Config.sURL_LOGIN = Apoio.SERVIDOR.getEndereco() + "nao_existe.php";
            entra("12345", "ana123");
            Apoio.esperaAlerta("Erro de comunicação. Tente novamente.");
            // Port 1 on loopback gives a request whose connection is expected to fail, which must
            // show the connection message rather than the communication one.
            Config.sURL_LOGIN = "http://127.0.0.1:1/valida_login.php";
            entra("12345", "ana123");
            Apoio.esperaAlerta("Falha de conexão. Tente novamente.");
        } finally {
            Config.sURL_LOGIN = endereco;
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
