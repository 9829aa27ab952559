/*
 * Holds one photo entry as plain fields with getters and setters and no checks: the ids of the
 * empreendimento and imovel, the quadra_bloco and lote_apto labels, and the image URL.
 * ListaFotosAdapter reads the two labels for the row title and url_foto for the image load.
 */
package br.com.velvabex.r9corretor.Model;

public class ItemFoto {
    int id_empreendimento;
    int id_imovel;
    String quadra_bloco;
    String lote_apto;
    String url_foto;

    public int getId_empreendimento() {
        return id_empreendimento;
    }

    public void setId_empreendimento(int id_empreendimento) {
        this.id_empreendimento = id_empreendimento;
    }

    public int getId_imovel() {
        return id_imovel;
    }

    public void setId_imovel(int id_imovel) {
        this.id_imovel = id_imovel;
    }

    public String getQuadra_bloco() {
        return quadra_bloco;
    }

    public void setQuadra_bloco(String quadra_bloco) {
        this.quadra_bloco = quadra_bloco;
    }

    public String getLote_apto() {
        return lote_apto;
    }

    public void setLote_apto(String lote_apto) {
        this.lote_apto = lote_apto;
    }

    public String getUrl_foto() {
        return url_foto;
    }

    public void setUrl_foto(String url_foto) {
        this.url_foto = url_foto;
    }
}
