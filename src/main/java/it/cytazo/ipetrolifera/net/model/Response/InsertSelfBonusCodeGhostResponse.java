package it.cytazo.ipetrolifera.net.model.Response;

/**
 * Reply to inserting a bonus code without login: the same fields as the logged-in reply. Any field
 * absent from the JSON stays null.
 */
public class InsertSelfBonusCodeGhostResponse extends InsertSelfBonusCodeResponse {
}
