/*
 * Holds the web service endpoint URLs and helpers that format the current date or time as text.
 * Each endpoint is built once, at class load, by appending a script name to a base URL read from
 * the r9corretor.servidor system property or its default. Each helper makes a new formatter per
 * call.
 */
package br.com.velvabex.r9corretor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Config {


    //Variaveis estáticas utilizadas para endereçar o caminho da URL

    public static String sURL_SERVER = System.getProperty("r9corretor.servidor", "https://app.servidor.example/app/");//URL base do webservice
    /**
     * Built during static initialization, so the property must be set before the class is first
     * used, and later changes to sURL_SERVER do not reach these URLs.
     */
    public static String sURL_LOGIN = sURL_SERVER + "valida_login.php";
    public static String sURL_LOTES_BLOQ = sURL_SERVER + "lotes_bloqueados.php";
    public static String sURL_QUADRAS_EMPREENDIMENTO = sURL_SERVER + "quadras_empreendimento.php";
    public static String sURL_LOTES_POR_QUADRA = sURL_SERVER + "lotes_por_quadra.php";
    public static String sURL_REQUEST_RESERVA = sURL_SERVER + "request_reserva.php";
    public static String sURL_UPLOAD_IMAGENS = sURL_SERVER + "upload_fotos.php";
    public static String sURL_DOWNLOAD_IMAGENS = sURL_SERVER + "download_fotos.php";

    //Metodo que retorna a Data Atual formatada
    public static String getDataAtual() {

        //Padrão Brasileiro dia-mes-ano

        SimpleDateFormat datahora = new SimpleDateFormat(
                "dd-MMM-yyyy", new Locale("pt", "BR"));
        // Passing the Date through a Calendar and back yields the same instant.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Date data = cal.getTime();

        // With the Portuguese locale, MMM gives the abbreviated month name, between a two-digit
        // day and four-digit year.
        String dataAtual = datahora.format(data);
        return dataAtual;
    }

    public static String getHoraAtual(){
        //Padrão Brasileiro hora-min-seg
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        Date hora = calendar.getTime();
        String horaAtual = sdf.format(hora);
        return horaAtual;

    }


    /**
     * Unlike the static helpers above, this and getSoHora need a Config instance.
     */
    public String getHoraAtual2(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Calendar calendar = Calendar.getInstance();
        Date hora = calendar.getTime();
        String horaAtual = sdf.format(hora);
        return horaAtual;

    }

    /**
     * Returns only the 24-hour hour, zero padded from 00 to 23.
     */
    public String getSoHora(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");

        Calendar calendar = Calendar.getInstance();
        Date hora = calendar.getTime();
        String horaAtual = sdf.format(hora);
        return horaAtual;

    }


}
