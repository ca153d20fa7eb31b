/*
 * Converts a CDPP metadata descriptor, and optionally its data file, into a new descriptor of a
 * chosen file type. main parses options and exactly two positional names (input descriptor, output
 * descriptor) and hands them to the constructor. The constructor reads the input metadata and
 * derives an output manager with copy. When a data file is given with -d, it copies every record
 * from a reader on the input dataset to a writer on the output one. All parsing and conversion
 * errors reach main's handlers, which print their messages unless tracing is on.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.enums.CDPPFileTypeEnum;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Outil de conversion des fichiers "CDPP format".
 * Utilisation : CDPPFormatConverter <options> metaDataIn.xml metaDataOut.xml
 *
 */
public final class CDPPFormatConverter
{
    private static final Logger LOGGER = Logger.getLogger(CDPPFormatConverter.class);

    
    /** Le main. */
	public static void main(String[] args) throws CDPPException
	{
	    final int				MAXPARAM		= 2;
	    int				        paramCount		= 0;
	    String[]                parameters      = new String[MAXPARAM];
        String                  inputFile       = null;
        // Stays null unless -a or -b is given; if both appear, the last one wins.
        CDPPFileTypeEnum        fileType        = null;
	       
	    try
	    {
		    for (int i=0; i < args.length; ++i)
		    {
		    	// -h and -t accept any argument starting with those letters, while -a, -b, -d and
		    	// -v need an exact match.
		    	if (args[i].startsWith("-h") || args[i].equals("--help"))
		        {
                    throw new CDPPConverterException("error.CDPPConvert.Syntax");
                }
                else if (args[i].equals("-a") || args[i].equals("--ascii"))
                {
                    fileType = CDPPFileTypeEnum.ASCII;
                }
                else if (args[i].equals("-b") || args[i].equals("--binary"))
                {
                    fileType = CDPPFileTypeEnum.BINARY;
                }
                else if (args[i].equals("-d") || args[i].equals("--datafile"))
				{
                    // The data file name is the next argument; "-d" given last is a syntax error.
                    if (++i >= args.length)
                    {
                        throw new CDPPConverterException("error.CDPPConvert.Syntax");
                    }
                    inputFile = args[i];
				}
		        else if (args[i].startsWith("-t") || args[i].equals("--trace"))
		        {
		        	LOGGER.setLevel(Level.DEBUG);
		        }
		        else if (args[i].equals("-v") || args[i].equals("--version"))
		        {
		        	LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
		        	LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
		        }
		        else
		        {
	                // Extra positional arguments are counted but not stored, so three names fail
	                // the check below instead of overflowing the array.
	                if (paramCount < MAXPARAM)
	                {
	                    parameters[paramCount] = args[i];
	                }
	                ++paramCount;
	            }
		    }
		    
	        if (paramCount != MAXPARAM)
	        {
	            throw new CDPPConverterException(new CDPPConverterException("error.CDPPConvert.Syntax"),
	                    "error.CDPPConvert.Parameters");
	        }
	        
	        new CDPPFormatConverter(parameters[0], parameters[1], inputFile, fileType);
	    }
		catch (CDPPException e)
		{
		    if (LOGGER.isDebugEnabled())
		    {
	            throw e;
		    }
		    else
		    {
		        e.printMessages();
		    }
		}
		catch (Exception e)
		{
		    // Errors that are not CDPPException are wrapped and always propagate, even without
		    // tracing.
		    throw new CDPPException(e, "error.CDPPConvert");
		}
	}

    
    /** Le constructeur. */
    public CDPPFormatConverter( String input, String output, String dataInputFile, CDPPFileTypeEnum fileType ) throws CDPPException
	{
	    CDPPDataSet inputDataSet    = null;
        CDPPDataSet outputDataSet   = null;
        
    	try
		{
    	    CDPPMetaDataManager mdm = new CDPPMetaDataManager();
    	    mdm.readMetaData(input);
    		
    		// Names are normalised to end in exactly one .xml: "out" and "out.xml" both give
    		// "out.xml". The input name is only logged; readMetaData above received input exactly
    		// as typed.
    		String inputXmlName = input.replaceFirst("\\.xml$", "") + ".xml";
    		String outputXmlName = output.replaceFirst("\\.xml$", "") + ".xml";
    		
    		LOGGER.info("fichier descripteur en entrée : " + inputXmlName);
    		LOGGER.info("fichier descripteur en sortie : " + outputXmlName);
    		// The output manager comes from the input metadata, with the normalised output name
    		// and the requested file type, which is null when neither -a nor -b was given.
    		CDPPMetaDataManager outputMdm = mdm.copy(outputXmlName, fileType);
    		
            if (dataInputFile != null)
            {
                // The output data file takes the descriptor name without its extension: "out.xml"
                // writes to "out".
                final String  outputFileName = outputXmlName.replaceFirst("\\.xml$", "");
        		
        		LOGGER.info("fichier de données en entrée : " + dataInputFile);
        		LOGGER.info("fichier de données en sortie : " + outputFileName);
        		
        		inputDataSet = new CDPPDataSet(mdm);
                inputDataSet.openFileReader(dataInputFile);
                outputDataSet = new CDPPDataSet(outputMdm);
                outputDataSet.openFileWriter(outputFileName);
                
                int count=0;
                
                // getNextRecord returns null at the end of the input, so an empty data file leaves
                // count at 0; otherwise the record just read is fetched with getRecord and
                // written.
                while (inputDataSet.getNextRecord() != null)
                {
                    outputDataSet.write(inputDataSet.getRecord());
                    ++count;
                }
                
                LOGGER.info("nombre de lignes copiées = " + count);
                
                inputDataSet.closeFile();
                // Nulling each reference after closing keeps the finally block from closing it a
                // second time.
                inputDataSet = null;
                outputDataSet.closeFile();
                outputDataSet = null;
            }
    		
    	    // Both managers are closed only on this success path.
    	    mdm.close();
    	    outputMdm.close();
        }
		catch (Exception e)
		{
		    // Every failure, including a CDPPConverterException raised inside, is wrapped under
		    // the generic conversion key.
		    throw new CDPPConverterException(e, "error.CDPPConvert");
		}
		finally
		{
		    // The data files left open by a failed copy are closed.
		    try
		    {
		        if (inputDataSet != null)
		            inputDataSet.closeFile();
		        if (outputDataSet != null)
		            outputDataSet.closeFile();
		    }
		    catch (IOException e)
		    {
		        // the copy error, if any, is the one reported
		    }
		}
	}    // CDPPFormatConverter
}
