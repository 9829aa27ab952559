package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import br.com.velvabex.r9corretor.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListaFotosActivityTest {

    /**
     * A row's image arrives after the row itself, so the wait checks for a drawable in each
     * ImageView, not only for the row count.
     */
    private static boolean temImagem(View linha) {
        return ((ImageView) linha.findViewById(R.id.imgFoto)).getDrawable() != null;
    }

    @Test
    public void listaAsFotosDoLoteComLegendaEImagem() throws Exception {
        Apoio.SERVIDOR.recarrega();
        ListaFotosActivity tela = Robolectric.buildActivity(ListaFotosActivity.class, Apoio.corretor(ListaFotosActivity.class)
                .putExtra("id_empreendimento", 1).putExtra("id_lote", 1)).setup().get();
        RecyclerView lista = tela.findViewById(R.id.recyclerFotos);
        // The list loads in the background, so the wait lets the looper run until both rows and
        // both images are present or ten seconds pass.
        Apoio.espera(() -> lista.getChildCount() == 2 && temImagem(lista.getChildAt(0)) && temImagem(lista.getChildAt(1)));
        assertEquals("001 01", Apoio.texto(lista.getChildAt(0), R.id.txtTitulo));
        assertEquals("001 01", Apoio.texto(lista.getChildAt(1), R.id.txtTitulo));
    }

    @Test
    public void respostaSemJsonFechaOProgresso() {
        // Config.sURL_DOWNLOAD_IMAGENS is a static shared by every test in the JVM, so it is
        // restored in finally.
        String endereco = Config.sURL_DOWNLOAD_IMAGENS;
        try {
            Config.sURL_DOWNLOAD_IMAGENS = Apoio.SERVIDOR.getEndereco() + "fotos/lote1_frente.png";
            Robolectric.buildActivity(ListaFotosActivity.class, Apoio.corretor(ListaFotosActivity.class)
                    .putExtra("id_empreendimento", 1).putExtra("id_lote", 1)).setup();
            Apoio.esperaProgressoFechar();
        } finally {
            Config.sURL_DOWNLOAD_IMAGENS = endereco;
        }
    }
}
