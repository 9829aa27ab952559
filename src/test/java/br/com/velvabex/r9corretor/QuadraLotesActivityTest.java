package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.velvabex.r9corretor.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuadraLotesActivityTest {

    private QuadraLotesActivity tela;
    private GridView grade;

    @Before
    public void inicia() throws Exception {
        Apoio.SERVIDOR.recarrega();
        tela = Robolectric.buildActivity(QuadraLotesActivity.class, Apoio.corretor(QuadraLotesActivity.class)).setup().get();
        grade = tela.findViewById(R.id.gridLotes);
        Apoio.espera(() -> grade.getChildCount() == 6);
    }

    /**
     * The expected color is compared with the cell's ColorDrawable, so a background of any other
     * drawable type would throw a ClassCastException.
     */
    private void confereLote(int posicao, String lote, int cor) {
        TextView celula = (TextView) grade.getChildAt(posicao);
        assertEquals(lote, celula.getText().toString());
        assertEquals(cor, ((ColorDrawable) celula.getBackground()).getColor());
    }

    private Dialog toca(int posicao) {
        // The position is passed as both the item position and the item id.
        grade.performItemClick(grade.getChildAt(posicao), posicao, posicao);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void quadrasEGradeDeLotesColoridaPorStatusEDesconto() {
        Spinner quadras = tela.findViewById(R.id.spQuadra);
        assertEquals("Ville Aurora", ((Spinner) tela.findViewById(R.id.spEmpreendimento)).getSelectedItem());
        // The quadra list loads on its own request, so the test waits for its 3 entries before
        // reading the selection.
        Apoio.espera(() -> quadras.getCount() == 3);
        assertEquals("001", quadras.getSelectedItem());
        // Lot 01 is green and opens as available. Lot 02 is gold and is the one whose cadastro
        // carries flag_desconto 1. Lot 03 is grey and is refused as blocked. Lot 04 is red.
        confereLote(0, "01", Color.rgb(0, 200, 100));
        confereLote(1, "02", Color.rgb(255, 215, 0));
        confereLote(2, "03", Color.rgb(127, 127, 127));
        confereLote(3, "04", Color.rgb(250, 0, 0));

        // Selecting the third quadra reloads the grid, which drops to 2 cells, and there lot 02 is
        // red.
        quadras.setSelection(2);
        Apoio.espera(() -> grade.getChildCount() == 2);
        confereLote(1, "02", Color.rgb(250, 0, 0));

        tela.findViewById(R.id.imgHome).performClick();
        assertEquals("Ana Souza", Apoio.abre(tela, LotesBloqueadosActivity.class).getIntent().getStringExtra("nome"));
    }

    @Test
    public void quadrasSemJsonFechamOProgressoEOCadastroLevaAQuadra001() {
        String endereco = Config.sURL_QUADRAS_EMPREENDIMENTO;
        try {
            // Only the quadra list address is broken, and it is restored right after the build.
            // The error alert must appear, the progress dialog must close, and the grid still
            // loads 6 lots.
            Config.sURL_QUADRAS_EMPREENDIMENTO = Apoio.SERVIDOR.getEndereco() + "fotos/lote1_frente.png";
            tela = Robolectric.buildActivity(QuadraLotesActivity.class, Apoio.corretor(QuadraLotesActivity.class)).setup().get();
        } finally {
            Config.sURL_QUADRAS_EMPREENDIMENTO = endereco;
        }
        Apoio.esperaAlerta("Erro no carregamento das Quadras").dismiss();
        Apoio.esperaProgressoFechar();
        grade = tela.findViewById(R.id.gridLotes);
        Apoio.espera(() -> grade.getChildCount() == 6);
        // Each toca opens a fresh popup on cell 0. Both the cadastro and the fotos intents must
        // still carry quadra "001" when the quadra list failed.
        toca(0).findViewById(R.id.imgCadastro).performClick();
        assertEquals("001", shadowOf(tela).getNextStartedActivity().getStringExtra("quadra"));
        toca(0).findViewById(R.id.imgFotos).performClick();
        assertEquals("001", shadowOf(tela).getNextStartedActivity().getStringExtra("quadra"));
    }

    @Test
    public void loteLivreAbrePopupETomadoEBloqueado() {
        // A free lot shows a toast and a popup, and txtClose must hide the popup.
        Dialog popup = toca(0);
        assertEquals("Lote Disponivel!", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.txtClose).performClick();
        assertFalse(popup.isShowing());

        // A blocked lot shows only a toast; the latest dialog is still the popup closed above.
        toca(2);
        assertEquals("Lote BLOQUEADO!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popupAbreCadastroMapaEFotosDoLote() throws Exception {
        toca(1).findViewById(R.id.imgCadastro).performClick();
        Intent cadastro = shadowOf(tela).getNextStartedActivity();
        assertEquals(CadastroClienteActivity.class.getName(), cadastro.getComponent().getClassName());
        assertEquals("001", cadastro.getStringExtra("quadra"));
        assertEquals("02", cadastro.getStringExtra("lote"));
        assertEquals(2, cadastro.getIntExtra("id_lote", 0));
        assertEquals(1, cadastro.getIntExtra("id_empreendimento", 0));
        assertEquals(1, cadastro.getIntExtra("flag_desconto", 0));
        assertEquals(10, cadastro.getIntExtra("desconto_esp", 0));
        assertEquals(92000.0, cadastro.getDoubleExtra("valor", 0), 0);
        assertEquals("12345", cadastro.getStringExtra("creci"));
        // Starting the registration also closes the popup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // without the Google Maps app nothing opens
        toca(1).findViewById(R.id.imgPlaceMap).performClick();
        // With no activity that handles the geo intent, nothing must be started, so Google Maps is
        // then registered with an ACTION_VIEW filter for the geo scheme.
        assertNull(shadowOf(tela).getNextStartedActivity());
        ComponentName mapas = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(tela.getPackageManager()).addActivityIfNotPresent(mapas);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("geo");
        shadowOf(tela.getPackageManager()).addIntentFilterForActivity(mapas, filtro);
        toca(1).findViewById(R.id.imgPlaceMap).performClick();
        Intent mapa = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", mapa.getPackage());
        // The backreferences require the q= part to repeat the same two negative coordinates,
        // followed by the "Teste" label.
        assertTrue(mapa.getDataString(), mapa.getDataString()
                .matches("geo:(-[0-9.]+),(-[0-9.]+)\\?q=\\1,\\2\\(Teste\\)"));

        toca(1).findViewById(R.id.imgFotos).performClick();
        Intent fotos = shadowOf(tela).getNextStartedActivity();
        assertEquals(ListaFotosActivity.class.getName(), fotos.getComponent().getClassName());
        assertEquals(2, fotos.getIntExtra("id_lote", 0));
        assertEquals(1, fotos.getIntExtra("id_empreendimento", 0));
    }
}
