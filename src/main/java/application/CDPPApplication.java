package application;

import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

/**
 * Classe qui factorise les actions communes à plusieurs outils de traitement de fichiers CDPP.
 * 
 */
public abstract class CDPPApplication
{
    /** Le gestionnaire de métadonnées */
    private CDPPMetaDataManager mdm = null;
    /** L'accès au dataset */
    private CDPPDataSet         dataset = null;
    
    
    /** Accesseur sur le gestionnaire de métadonnées */
    public final CDPPMetaDataManager getMdm()
    {
        return mdm;
    }

    
    /** Accesseur sur l'accès au dataset */
    public final CDPPDataSet getDataset()
    {
        return dataset;
    }


    /** Constructeur.
     * @throws CDPPException */
    public CDPPApplication(String metaDataFile, String dataFile) throws CDPPException
    {
        // The manager is created outside the try so it exists even if reading the metadata fails;
        // only IOException is caught below.
        mdm = new CDPPMetaDataManager();
        
        try
        {
            mdm.readMetaData(metaDataFile);

            // The dataset is built from the manager after the metadata is read, so the metadata
            // must be loaded before the data file is opened.
            dataset = new CDPPDataSet(mdm);
            dataset.openFileReader(dataFile);
        }
        catch (IOException e)
        {
            // Wraps the I/O failure so callers only have to handle CDPPException.
            throw new CDPPException(e);
        }
    }
}
