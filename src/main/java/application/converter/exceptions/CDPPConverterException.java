package application.converter.exceptions;

import common.exceptions.CDPPException;

/**
 * Handle some basic exceptions for CDPP converter application.
 * 
 * @see CDPPException
 */
public class CDPPConverterException extends CDPPException {

   /**
    * Keeps serialized instances compatible; change it only when the serialized form changes.
    */
   private static final long serialVersionUID = -6749328999525990548L;
 
   /**
    * Constructor to store the error message.
    * 
    * @param pMessage
    *           error's message
    */
   public CDPPConverterException(String pMessage) {
      super(pMessage);
   }

   /**
    * Constructor to store the error message and corresponding values.
    * 
    * @param pMessage
    *           error's message
    * @param pValues
    *           list of value that might be included in the message
    */
   public CDPPConverterException(String pMessage,
                                 Object... pValues) {
      // pValues is passed on unchanged, so the values fill the message in the order they are
      // given.
      super(pMessage, pValues);
   }

   /**
    * Constructor used when the error has to be temporarily stored.
    * 
    * @param pE
    *           base exception
    */
   public CDPPConverterException(Exception pE) {
      // Wraps pE under the fixed message key "error.CDPPConverter", so callers that pass only the
      // cause all get the same message key.
      super(pE, "error.CDPPConverter");
   }

   /**
    * Constructor that temporary stores the error message and append it to the
    * stored error message.
    * 
    * @param pE
    *           base exception
    * @param pMessage
    *           error's message
    */
   public CDPPConverterException(Exception pE,
                                 String pMessage) {
      // Unlike the single-argument form, the caller chooses the message key that goes with the
      // cause.
      super(pE, pMessage);
   }

   /**
    * Constructor that temporary stores the error message and append it to the
    * stored error message.
    * 
    * @param pE
    *           base exception
    * @param pMessage
    *           error's message
    * @param pValues
    *           list of value that might be included in the message
    */
   public CDPPConverterException(Exception pE,
                                 String pMessage,
                                 Object... pValues) {
      super(pE, pMessage, pValues);
   }
}
