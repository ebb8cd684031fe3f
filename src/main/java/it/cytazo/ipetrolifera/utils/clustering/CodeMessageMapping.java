/*
 * Translates result codes returned by a remote service into user-facing Italian messages. A static
 * table keyed by each code's exact string form is filled once when the class loads, and getMessage
 * only reads from it afterwards. Codes not in the table come back as null, so any fallback text is
 * up to the caller.
 */
package it.cytazo.ipetrolifera.utils.clustering;

import java.util.HashMap;
import java.util.Map;

public class CodeMessageMapping {

    /**
     * Same wording as the many internal-error entries in the table below, so those codes cannot be
     * told apart by their message alone.
     */
    private static final String GENERIC_ERROR = "Errore interno, scusa il disagio. Riprova tra qualche minuto.";

    /**
     * Keys are compared as exact strings, so leading zeros matter: "000" is present but "0" or
     * "00" is not. Values repeat across keys, so a message cannot be mapped back to a single code.
     */
    private static Map<String, String> serviceOutputMapping = new HashMap<String, String>();

    static {
        // Runs once at class initialization. Every key below is distinct, so no put overwrites an
        // earlier one and the table holds one entry per listed code.
        serviceOutputMapping.put("000", "Operazione eseguita con successo");
        // The 35x and 36x codes describe point transfers between cards, split between the donor
        // card and the receiving card. 354 and 356 share identical text, as do 359 and 367 apart
        // from capitalization.
        serviceOutputMapping.put("351", "IP Card donante non valida");
        serviceOutputMapping.put("352", "Il numero della IP Card inserito non è valido. Verifica e riprova");
        serviceOutputMapping.put("353", "L'operazione non è possibile. Hai superato il numero massimo di trasferimenti che puoi effettuare");
        serviceOutputMapping.put("354", "Non è possibile trasferire i punti sulla IP Card indicata per superamento massimali di ricezione");
        serviceOutputMapping.put("355", "L’operazione non è possibile. Punti insufficienti");
        serviceOutputMapping.put("356", "Non è possibile trasferire i punti sulla IP Card indicata per superamento massimali di ricezione");
        serviceOutputMapping.put("358", "IP Card donante senza anagrafica verificata");
        serviceOutputMapping.put("359", "La IP Card inserita non risulta registrata. Verifica e riprova");
        serviceOutputMapping.put("360", "Inserisci il numero della IP Card a cui vuoi trasferire i punti. Verifica e riprova");
        serviceOutputMapping.put("366", "IP Card donante non attiva");
        serviceOutputMapping.put("367", "La IP Card inserita non risulta registrata. verifica e riprova");
        serviceOutputMapping.put("368", "Cliente donante bloccato");
        serviceOutputMapping.put("369", "La IP Card inserita non risulta attiva. verifica e riprova");
        // The 38x codes cover reward requests; 384 and 388 reuse the generic internal-error text.
        serviceOutputMapping.put("382", "Il premio che hai scelto è inesistente");
        serviceOutputMapping.put("383", "I tuoi punti premio non sono sufficienti per richiedere questo premio.");
        serviceOutputMapping.put("384", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("385", "Il premio che hai scelto è inesistente.");
        serviceOutputMapping.put("387", "Non hai completato la registrazone. Verifica nella tua area personale o contatta il Servizio Clienti IP.");
        serviceOutputMapping.put("388", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("401", "Voucher inesistente");
        serviceOutputMapping.put("402", "Voucher non valido");
        serviceOutputMapping.put("415", "Il premio che hai scelto non è disponibile.");
        // Promotional-code errors appear under several unrelated codes (819, 964, 965, 969, 1109,
        // 1112) with near-identical wording, so the text alone does not reveal which check failed.
        serviceOutputMapping.put("819", "Codice promozionale errato, riprova.");
        serviceOutputMapping.put("836", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("841", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        // Codes 938 to 942 all use the generic internal-error text, while 943 and 944 carry
        // specific messages.
        serviceOutputMapping.put("938", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("939", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("940", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("941", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("942", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("943", "La tua richiesta supera il limite previsto per questa operazione.");
        serviceOutputMapping.put("944", "Il premio che hai scelto non è disponibile.");
        serviceOutputMapping.put("951", "Hai inserito il codice di una IP Card bloccata. Contatta il Servizio Clienti IP.");
        serviceOutputMapping.put("952", "Hai inserito il codice di una IP Card non valido, riprova.");
        serviceOutputMapping.put("953", "Il codice della IP Card che hai inserito é già associato ad altro ID Cliente.");
        serviceOutputMapping.put("954", "La tua IP Card non può trasferire punti.");
        serviceOutputMapping.put("955", "Non puoi trasferire punti alla IP Card indicata.");
        serviceOutputMapping.put("956", "Non puoi trasferire la tipologia di punti selezionata.");
        serviceOutputMapping.put("957", "Non puoi trasferire il quantitativo di punti selezionato.");
        serviceOutputMapping.put("964", "Codice promozionale errato, riprova.");
        serviceOutputMapping.put("965", "Codice promozionale errato, riprova.");
        serviceOutputMapping.put("969", "Codice promozionale errato, riprova.");
        serviceOutputMapping.put("998", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("999", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        // Four-digit codes are plain strings like the rest. There is no numeric range lookup, so a
        // code such as "1003" that falls between listed ones returns null.
        serviceOutputMapping.put("1000", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1001", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1002", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1005", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1010", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1011", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1012", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1101", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1102", "Per consultare questa sezione, devi prima asociare una IP Card.");
        serviceOutputMapping.put("1103", "I dati inseriti non sono corretti, riprova.");
        serviceOutputMapping.put("1104", "Errore interno, scusa il disagio. Riprova tra qualche minuto.");
        serviceOutputMapping.put("1107", "Il numero di cellulare inserito non è valido, riprova.");
        serviceOutputMapping.put("1108", "Codice PIN errato, riprova o richiedi un nuovo PIN.");
        serviceOutputMapping.put("1109", "Codice promozionale errato, riprova.");
        serviceOutputMapping.put("1110", "Codice promozionale non corretto, riprova.");
        serviceOutputMapping.put("1111", "ID Cliente bloccato, contattare il Servizio Clienti IP.");
        serviceOutputMapping.put("1112", "Codice promozionale già utilizzato, riprova.");
    }

    /**
     * Looks up the code directly in the table. The "" + resultCode concatenation turns a null
     * argument into the string "null", which is not a key, so null input returns null instead of
     * throwing. For example, "351" yields the donor-card message and "0" yields null.
     */
    public static String getMessage(String resultCode) {
        String text = serviceOutputMapping.get("" + resultCode);

        return text;
    }
}
