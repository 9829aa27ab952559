/*
 * Holds the data of one lot reservation as plain fields with getters and setters. These cover the
 * company and corretor ids with nome_corretor and creci, the lot and quadra numbers with
 * valor_lote, the candidate's name, two emails and phone, and a payment plan. No method checks or
 * derives any value, so an unset number reads 0 and an unset string reads null.
 */
package br.com.velvabex.r9corretor.Model;

public class ReservaLote {

    private int id_empresa;
    private int id_corretor;
    private String nome_corretor;
    private String creci;
    private String num_lote;
    private String num_quadra;
    /**
     * Amounts are doubles, so sums of them can carry binary rounding error.
     */
    private double valor_lote;

    private String nome_candidato;
    private String email_1;
    private String email_2;
    private String fone;

    /**
     * The three plan fields are independent and nothing ties them to valor_lote, so callers keep
     * them consistent: for example, an entrada of 10000 plus 20 parcelas of 2000 for a valor_lote
     * of 50000.
     */
    private double valor_entrada;
    private int num_parcelas;
    private double valor_parcela;

    public int getId_empresa(){return id_empresa;}
    public void setId_empresa(int id_empresa){this.id_empresa = id_empresa;}

    public int getId_corretor(){return id_corretor;}
    public void setId_corretor(int id_corretor){this.id_corretor = id_corretor;}

    public String getNome_corretor(){return nome_corretor;}
    public void setNome_corretor(String nome_corretor){this.nome_corretor = nome_corretor;}

    public String getCreci() {
        return creci;
    }

    public void setCreci(String creci) {
        this.creci = creci;
    }

    public String getNum_lote(){return num_lote;}
    public void setNum_lote(String num_lote){this.num_lote = num_lote;}

    public String getNum_quadra(){return num_quadra;}
    public void setNum_quadra(String num_quadra){this.num_quadra = num_quadra;}

    public double getValor_lote(){return valor_lote;}
    public void setValor_lote(double valor_lote){this.valor_lote = valor_lote;}

    public String getNome_candidato(){return nome_candidato;}
    public void setNome_candidato(String nome_candidato){this.nome_candidato = nome_candidato;}

    public String getEmail_1(){return email_1;}
    public void setEmail_1(String email_1){this.email_1 = email_1;}

    public String getEmail_2(){return email_2;}
    public void setEmail_2(String email_2){this.email_2 = email_2;}

    public String getFone(){return fone;}
    public void setFone(String fone){this.fone = fone;}

    public double getValor_entrada(){return valor_entrada;}
    public void setValor_entrada(double valor_entrada){this.valor_entrada = valor_entrada;}

    public int getNum_parcelas(){return num_parcelas;}
    public void setNum_parcelas(int num_parcelas){this.num_parcelas = num_parcelas;}

    public double getValor_parcela(){return valor_parcela;}
    public void setValor_parcela(double valor_parcela){this.valor_parcela = valor_parcela;}
}
