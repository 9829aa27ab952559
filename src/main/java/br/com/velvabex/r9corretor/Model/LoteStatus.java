/*
 * Holds one lot's state as plain fields with getters and setters: ids, number, status, valor,
 * desconto, flag_desconto and coordinates. LotesAdapter draws numLote as the cell text and picks
 * the cell colour from status and flag_desconto. Nothing here validates any value.
 */
package br.com.velvabex.r9corretor.Model;

public class LoteStatus {

    private int id_empreendimento;
    private int id_lote;
    private String numLote;
    /**
     * LotesAdapter colours statuses 0, 1 and 2 differently and gives any other value no
     * background.
     */
    private int status;
    private double valor;
    private double lat_lote, lng_lote;


    private int desconto;
    /**
     * A value of 1 on a lot whose status is 0 is what LotesAdapter paints gold, ahead of the plain
     * available colour.
     */
    private int flag_desconto;

    public int getId_empreendimento(){return id_empreendimento;}
    public void setId_empreendimento(int id_empreendimento){this.id_empreendimento = id_empreendimento;}

    public int getId_lote(){
        return id_lote;
    }
    public void setId_lote(int id_lote){
        this.id_lote = id_lote;
    }

    public String getNumLote(){
        return numLote;
    }
    public void setNumLote(String numLote){
        this.numLote = numLote;
    }

    public int getStatus(){
        return status;
    }
    public void setStatus(int status){
        this.status = status;
    }

    public double getValor(){
        return valor;
    }
    public void setValor(double valor){
        this.valor = valor;
    }

    public int getDesconto() {
        return desconto;
    }

    public void setDesconto(int desconto) {
        this.desconto = desconto;
    }

    public int getFlag_desconto() {
        return flag_desconto;
    }

    public void setFlag_desconto(int flag_desconto) {
        this.flag_desconto = flag_desconto;
    }

    public double getLat_lote() {
        return lat_lote;
    }

    public void setLat_lote(double lat_lote) {
        this.lat_lote = lat_lote;
    }

    public double getLng_lote() {
        return lng_lote;
    }

    public void setLng_lote(double lng_lote) {
        this.lng_lote = lng_lote;
    }
}
