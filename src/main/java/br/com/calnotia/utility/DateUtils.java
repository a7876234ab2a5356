package br.com.calnotia.utility;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utilitarios de data e tempo (singleton).
 */
public class DateUtils {

    private static DateUtils instance;

    private DateUtils() {
    }

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /** Idade em anos completos na data de hoje; null se a data for nula. */
    public Long calculaIdade(Date nascimento) {
        if (nascimento == null) {
            return null;
        }
        Calendar nasc = Calendar.getInstance();
        nasc.setTime(nascimento);
        Calendar hoje = Calendar.getInstance();

        int idade = hoje.get(Calendar.YEAR) - nasc.get(Calendar.YEAR);
        if (hoje.get(Calendar.MONTH) < nasc.get(Calendar.MONTH)
                || (hoje.get(Calendar.MONTH) == nasc.get(Calendar.MONTH)
                && hoje.get(Calendar.DAY_OF_MONTH) < nasc.get(Calendar.DAY_OF_MONTH))) {
            idade--;
        }
        return Long.valueOf(idade < 0 ? 0 : idade);
    }

    /** Milissegundos no formato do cronometro "HH:mm:ss". */
    public String getTimeFormat(double millis) {
        long totalSegundos = (long) (millis / 1000d);
        if (totalSegundos < 0) {
            totalSegundos = 0;
        }
        long horas = totalSegundos / 3600;
        long minutos = (totalSegundos % 3600) / 60;
        long segundos = totalSegundos % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", horas, minutos, segundos);
    }

    /** Inverso de getTimeFormat: "HH:mm:ss" (ou "mm:ss", ou "ss") em milissegundos; 0 se invalido. */
    public Long getTimeMillis(String time) {
        if (time == null || "".equals(time.trim())) {
            return 0L;
        }
        String[] partes = time.trim().split(":");
        long segundos = 0;
        try {
            for (String parte : partes) {
                segundos = segundos * 60 + Long.parseLong(parte.trim());
            }
        } catch (NumberFormatException e) {
            return 0L;
        }
        return segundos * 1000L;
    }

    /**
     * Duracao de um exercicio aerobico no formato "mm:ss".
     * Valores a partir de 1000 ja estao em milissegundos; menores estao em minutos.
     */
    public String getTimeMinFormat(Long duracao) {
        if (duracao == null) {
            return "";
        }
        long millis = duracao >= 1000L ? duracao : duracao * 60L * 1000L;
        long totalSegundos = millis / 1000L;
        if (totalSegundos < 0) {
            totalSegundos = 0;
        }
        return String.format(Locale.US, "%02d:%02d", totalSegundos / 60, totalSegundos % 60);
    }

    /** Mesmo formato de getTimeMinFormat. */
    public String getTimeMinutsFormat(Long duracao) {
        return getTimeMinFormat(duracao);
    }
}
