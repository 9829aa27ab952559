/*
 * Stand-in for the company's web service (not to be had here), for the tests and the start: the
 * seven endpoints that the app calls, on 127.0.0.1, answering from a small seed that it loads at
 * start and that what the app sends changes. Lot status: 0 free, 1 reserved, 2 sold.
 */
package br.com.velvabex.r9corretor.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ServidorR9 {

    private static final long HORA = 60 * 60 * 1000L;

    private final HttpServer http;
    private final List<String[]> corretores = new ArrayList<>(); // nome, creci, senha, id_corretor, id_empresa
    private final List<String> quadras = new ArrayList<>();
    private final List<Lote> lotes = new ArrayList<>();
    private final List<String[]> fotosLotes = new ArrayList<>(); // id_imovel, nome do arquivo
    private final Map<String, byte[]> arquivos = new HashMap<>();
    private final List<Map<String, String>> reservas = new ArrayList<>();

    private static class Lote {
        int id, status, flagDesconto, desconto;
        String quadra, numero;
        double valor, lat, lng;
        Date reserva;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one) with the seed loaded. */
    public ServidorR9(int porta) throws IOException {
        carregaSemente();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::atende);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Base address, as the app's server setting takes it. */
    public String getEndereco() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void parar() {
        http.stop(0);
    }

    /** The reservations received, each with the form fields as sent. */
    public synchronized List<Map<String, String>> getReservas() {
        return new ArrayList<>(reservas);
    }

    /** A file received by upload_fotos.php, or a photo of the seed; null when there is none. */
    public synchronized byte[] getArquivo(String nome) {
        return arquivos.get(nome);
    }

    /** Drops what the app sent and loads the seed again. */
    public synchronized void recarrega() throws IOException {
        corretores.clear();
        quadras.clear();
        lotes.clear();
        fotosLotes.clear();
        arquivos.clear();
        reservas.clear();
        carregaSemente();
    }

    private void carregaSemente() throws IOException {
        corretores.add(new String[]{"Ana Souza", "12345", "ana123", "1", "1"});
        corretores.add(new String[]{"Bruno Lima", "67890", "bruno456", "2", "1"});
        quadras.add("001");
        quadras.add("002");
        quadras.add("003");
        long agora = System.currentTimeMillis();
        // quadra, lote, status, valor, flag_desconto, desconto, horas desde a reserva
        Object[][] semente = {
                {"001", "01", 0, 85000.0, 0, 0, 0},
                {"001", "02", 0, 92000.0, 1, 10, 0},
                {"001", "03", 1, 88000.0, 0, 0, 3},
                {"001", "04", 2, 90000.0, 0, 0, 120},
                {"001", "05", 0, 87500.0, 0, 0, 0},
                {"001", "06", 1, 86000.0, 0, 0, 72},
                {"002", "01", 0, 95000.0, 0, 0, 0},
                {"002", "02", 1, 97000.0, 0, 0, 20},
                {"002", "03", 2, 99000.0, 0, 0, 200},
                {"002", "04", 0, 93000.0, 0, 0, 0},
                {"003", "01", 0, 110000.0, 0, 0, 0},
                {"003", "02", 2, 115000.0, 0, 0, 300},
        };
        for (Object[] s : semente) {
            Lote lote = new Lote();
            lote.id = lotes.size() + 1;
            lote.quadra = (String) s[0];
            lote.numero = (String) s[1];
            lote.status = (Integer) s[2];
            lote.valor = (Double) s[3];
            lote.flagDesconto = (Integer) s[4];
            lote.desconto = (Integer) s[5];
            lote.lat = -23.5500 - lote.id * 0.0002;
            lote.lng = -46.6300 - lote.id * 0.0002;
            if (lote.status != 0) {
                lote.reserva = new Date(agora - (Integer) s[6] * HORA);
            }
            lotes.add(lote);
        }
        adicionaFoto(1, "lote1_frente.png", Color.GREEN);
        adicionaFoto(1, "lote1_fundo.png", Color.ORANGE);
        adicionaFoto(7, "lote7_frente.png", Color.CYAN);
    }

    private void adicionaFoto(int idLote, String nome, Color cor) throws IOException {
        BufferedImage imagem = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                imagem.setRGB(x, y, cor.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(imagem, "png", png);
        arquivos.put(nome, png.toByteArray());
        fotosLotes.add(new String[]{String.valueOf(idLote), nome});
    }

    private void atende(HttpExchange troca) throws IOException {
        byte[] corpo = troca.getRequestBody().readAllBytes();
        String caminho = troca.getRequestURI().getPath();
        try {
            if (caminho.startsWith("/fotos/")) {
                byte[] arquivo;
                synchronized (this) {
                    arquivo = arquivos.get(caminho.substring("/fotos/".length()));
                }
                responde(troca, arquivo == null ? 404 : 200, "image/png", arquivo == null ? new byte[0] : arquivo);
                return;
            }
            Map<String, String> p = parametros(troca.getRequestURI().getRawQuery());
            String tipo = troca.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(parametros(new String(corpo, StandardCharsets.UTF_8)));
            }
            JSONObject resposta;
            synchronized (this) {
                switch (caminho) {
                    case "/valida_login.php": resposta = validaLogin(p); break;
                    case "/lotes_bloqueados.php": resposta = lotesBloqueados(p); break;
                    case "/quadras_empreendimento.php": resposta = quadrasEmpreendimento(p); break;
                    case "/lotes_por_quadra.php": resposta = lotesPorQuadra(p); break;
                    case "/request_reserva.php": resposta = requestReserva(p); break;
                    case "/upload_fotos.php": resposta = uploadFotos(tipo, corpo); break;
                    case "/download_fotos.php": resposta = downloadFotos(p); break;
                    default:
                        responde(troca, 404, "text/plain", new byte[0]);
                        return;
                }
            }
            responde(troca, 200, "application/json; charset=utf-8", resposta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            responde(troca, 200, "application/json; charset=utf-8", "{\"success\":0}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void responde(HttpExchange troca, int codigo, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> p = new HashMap<>();
        if (texto == null || texto.isEmpty()) {
            return p;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static JSONObject falha() throws JSONException {
        return new JSONObject().put("success", 0);
    }

    private static JSONObject sucesso(String nome, JSONArray lista) throws JSONException {
        return new JSONObject().put("success", 1).put(nome, lista);
    }

    private static String formataData(Date data) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
    }

    private JSONObject validaLogin(Map<String, String> p) throws JSONException {
        for (String[] c : corretores) {
            if (c[1].equals(p.get("creci")) && c[2].equals(p.get("senha"))) {
                JSONObject usuario = new JSONObject().put("nome", c[0]).put("creci", c[1])
                        .put("id_corretor", Integer.parseInt(c[3])).put("id_empresa", Integer.parseInt(c[4]));
                return sucesso("usuario", new JSONArray().put(usuario));
            }
        }
        return falha();
    }

    // Only development 1 exists.
    private static boolean empreendimentoExiste(String id) {
        return "1".equals(id);
    }

    private JSONObject lotesBloqueados(Map<String, String> p) throws JSONException {
        if (!empreendimentoExiste(p.get("id"))) {
            return falha();
        }
        JSONArray lista = new JSONArray();
        for (Lote lote : lotes) {
            if (lote.status != 0) {
                lista.put(new JSONObject().put("num_quadra", lote.quadra).put("num_lote", lote.numero)
                        .put("data_hora_reserva", formataData(lote.reserva)).put("status", lote.status));
            }
        }
        return sucesso("lotes_bloq", lista);
    }

    private JSONObject quadrasEmpreendimento(Map<String, String> p) throws JSONException {
        if (!empreendimentoExiste(p.get("id"))) {
            return falha();
        }
        JSONArray lista = new JSONArray();
        for (String quadra : quadras) {
            lista.put(new JSONObject().put("num_quadra", quadra));
        }
        return sucesso("quadras_emp", lista);
    }

    private JSONObject lotesPorQuadra(Map<String, String> p) throws JSONException {
        if (!empreendimentoExiste(p.get("id")) || !quadras.contains(p.get("num_quadra"))) {
            return falha();
        }
        JSONArray lista = new JSONArray();
        for (Lote lote : lotes) {
            if (lote.quadra.equals(p.get("num_quadra"))) {
                lista.put(new JSONObject().put("id_empreendimento", 1).put("id_lote", lote.id)
                        .put("num_lote", lote.numero).put("status_lote", lote.status)
                        .put("valor_lote", lote.valor).put("flag_desconto", lote.flagDesconto)
                        .put("desconto", lote.desconto).put("lat_lote", lote.lat).put("lng_lote", lote.lng));
            }
        }
        return sucesso("lotes_quadra", lista);
    }

    private Lote lote(String idEmpreendimento, String idLote) {
        if (empreendimentoExiste(idEmpreendimento)) {
            for (Lote lote : lotes) {
                if (String.valueOf(lote.id).equals(idLote)) {
                    return lote;
                }
            }
        }
        return null;
    }

    private JSONObject requestReserva(Map<String, String> p) throws JSONException {
        Lote lote = lote(p.get("id_empreendimento"), p.get("id_lote"));
        if (lote == null || lote.status != 0) {
            return falha();
        }
        lote.status = 1;
        lote.reserva = new Date();
        reservas.add(p);
        return new JSONObject().put("success", 1);
    }

    private JSONObject uploadFotos(String tipo, byte[] corpo) throws JSONException {
        String separador = "--" + tipo.substring(tipo.indexOf("boundary=") + "boundary=".length());
        String texto = new String(corpo, StandardCharsets.ISO_8859_1);
        for (String parte : texto.split(Pattern.quote(separador))) {
            int fimCabecalho = parte.indexOf("\r\n\r\n");
            Matcher nome = Pattern.compile("name=\"foto\"; filename=\"([^\"]+)\"").matcher(parte);
            if (fimCabecalho > 0 && nome.find() && nome.start() < fimCabecalho) {
                String conteudo = parte.substring(fimCabecalho + 4, parte.length() - 2);
                arquivos.put(nome.group(1), conteudo.getBytes(StandardCharsets.ISO_8859_1));
                return new JSONObject().put("success", 1);
            }
        }
        return falha();
    }

    private JSONObject downloadFotos(Map<String, String> p) throws JSONException {
        Lote lote = lote(p.get("id_empreendimento"), p.get("id_imovel"));
        if (lote == null) {
            return falha();
        }
        JSONArray lista = new JSONArray();
        for (String[] foto : fotosLotes) {
            if (foto[0].equals(String.valueOf(lote.id))) {
                lista.put(new JSONObject().put("id_empreendimento", 1).put("id_imovel", lote.id)
                        .put("lote_apto", lote.numero).put("quadra_bloco", lote.quadra)
                        .put("url_foto", getEndereco() + "fotos/" + foto[1]));
            }
        }
        return sucesso("fotos", lista);
    }
}
