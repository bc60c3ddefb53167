package com.pelvivan.rhb.exception;

/**
 * Exceptions si une erreur survient lors de la lecture d'un fichier stocké dans le dossier de stockage externe
 */
public class ExternalStorageReaderException extends Exception {
    /**
     * Fixed serial id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 6069648929469947038L;

}
