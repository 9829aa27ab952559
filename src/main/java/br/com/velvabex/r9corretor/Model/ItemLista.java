/*
 * Holds one row of ListaBloqueadosAdapter: the quadra and lote texts it shows, and
 * data_hora_reserva as a yyyy-MM-dd HH:mm:ss string from which the countdown is computed. It also
 * holds status, where 2 makes the row show as sold instead of counting down.
 */
package br.com.velvabex.r9corretor.Model;

public class ItemLista {

    private String nQuadra;
    private String nLote;
    private String nRestante;
    private String data_hora_reserva;
    private int status;


    public String getnQuadra(){ return nQuadra;}
    public void setnQuadra(String nQuadra) {this.nQuadra = nQuadra;}
    public String getnLote(){ return nLote;}
    public void setnLote(String nLote) {this.nLote = nLote;}
    public String getnRestante(){ return nRestante;}
    public void setnRestante(String nRestante) {this.nRestante = nRestante;}
    public String getData_hora_reserva(){ return data_hora_reserva;}
    public void setData_hora_reserva(String data_hora_reserva) {this.data_hora_reserva = data_hora_reserva;}
    public int getStatus(){ return status;}
    public void setStatus(int status) {this.status = status;}



}
