/*
 * Checks the buyer registration screen, started with the broker's extras plus one lot's quadra,
 * lote, ids, price and discount fields. The first test follows the path from the lot header and
 * the phone mask to the ReservaActivity intent, which must carry the buyer, the lot and the broker
 * unchanged. The second rebuilds the screen under a pt-BR default locale and checks that the price
 * format stays the same. The third feeds three invalid forms in turn, and each must show an alert
 * without starting anything.
 */
package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CadastroClienteActivityTest {

    private CadastroClienteActivity tela;

    @Before
    public void inicia() {
        // The price 87500.0 must come back as "R$ 87.500,00", with a dot for thousands and a comma
        // before the cents.
        tela = Robolectric.buildActivity(CadastroClienteActivity.class, Apoio.corretor(CadastroClienteActivity.class)
                .putExtra("quadra", "001").putExtra("lote", "05").putExtra("id_lote", 5).putExtra("id_empreendimento", 1)
                .putExtra("valor", 87500.0).putExtra("flag_desconto", 1).putExtra("desconto_esp", 10)).setup().get();
    }

    /**
     * imgFinanceiro is the control that validates the form and moves on, so every case ends with a
     * click on it.
     */
    private void preenche(String nome, String email, String fone) {
        Apoio.digita(tela, R.id.edtNome, nome);
        Apoio.digita(tela, R.id.edtEmail, email);
        Apoio.digita(tela, R.id.edtFone, fone);
        tela.findViewById(R.id.imgFinanceiro).performClick();
    }

    @Test
    public void avancaParaAReservaComCompradorLoteECorretor() {
        assertEquals("Quadra: 001", Apoio.texto(tela, R.id.txtQuadra));
        assertEquals("Lote: 05", Apoio.texto(tela, R.id.txtLote));
        assertEquals("Valor: R$ 87.500,00", Apoio.texto(tela, R.id.txtValor));
        preenche("Carla Dias", "carla@exemplo.com", "11987654321");
        // The field shows the masked "(11) 98765-4321", but the fone_candidato extra checked below
        // carries only the 11 digits.
        assertEquals("(11) 98765-4321", Apoio.texto(tela, R.id.edtFone));

        // getNextStartedActivity removes the intent from the queue, so a second call in the same
        // test would see the next intent or null.
        Intent reserva = shadowOf(tela).getNextStartedActivity();
        assertEquals(ReservaActivity.class.getName(), reserva.getComponent().getClassName());
        assertEquals("Carla Dias", reserva.getStringExtra("nome_candidato"));
        assertEquals("carla@exemplo.com", reserva.getStringExtra("email_candidato"));
        assertEquals("11987654321", reserva.getStringExtra("fone_candidato"));
        assertEquals("001", reserva.getStringExtra("quadra"));
        assertEquals("05", reserva.getStringExtra("lote"));
        assertEquals(5, reserva.getIntExtra("id_lote", 0));
        assertEquals(1, reserva.getIntExtra("id_empreendimento", 0));
        assertEquals(87500.0, reserva.getDoubleExtra("valor", 0), 0);
        assertEquals(1, reserva.getIntExtra("flag_desconto", 0));
        assertEquals(10, reserva.getIntExtra("desconto_esp", 0));
        assertEquals("Ana Souza", reserva.getStringExtra("nome"));
        assertEquals("12345", reserva.getStringExtra("creci"));
        assertEquals(1, reserva.getIntExtra("id_corretor", 0));
        assertEquals(1, reserva.getIntExtra("id_empresa", 0));
    }

    @Test
    public void valorNoFormatoBrasileiroTambemComOAparelhoEmPortugues() {
        // Locale.setDefault changes the whole JVM, so the previous locale is restored in finally
        // to keep later tests on their own locale.
        Locale antes = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            // Calling the @Before method again builds a new screen under pt-BR and replaces the
            // one built under the previous locale.
            inicia();
            assertEquals("Valor: R$ 87.500,00", Apoio.texto(tela, R.id.txtValor));
        } finally {
            Locale.setDefault(antes);
        }
    }

    @Test
    public void nomeCurtoEmailSemArrobaOuFoneCurtoNaoAvancam() {
        // Each row breaks exactly one rule and keeps the other two valid: a two-letter name, an
        // email without "@", and a six-digit phone.
        String[][] casos = {
                {"Ca", "carla@exemplo.com", "11987654321"},
                {"Carla", "carla.exemplo.com", "11987654321"},
                {"Carla", "carla@exemplo.com", "119876"},
        };
        for (String[] caso : casos) {
            preenche(caso[0], caso[1], caso[2]);
            // The alert is dismissed so that the next case's wait, which needs the latest alert to
            // be showing, cannot be met by this one.
            Apoio.esperaAlerta("Preencha corretamente os campos!!").dismiss();
            assertNull(shadowOf(tela).getNextStartedActivity());
        }
    }
}
