/*
 * Converts a CDPP data set, described by an XML metadata file and read from a data file, into a
 * netCDF file. There are two layouts: a plain one built on a "record" dimension, and an "AMDA" one
 * where times are strings and a "Time" variable is used. The command-line entry collects three
 * file names and options, and the constructor then does everything: it reads the metadata, opens
 * and sizes the data file, defines attributes, dimensions and variables, ends define mode, copies
 * every record into memory, writes the arrays and closes both files. All definitions must come
 * before create() and all value writes after it. The static AMDA flag is read by every step, so it
 * must be set before an instance is built.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import metaData.CDPPMetaDataManager;
import metaData.enums.CDPPParameterAttributeEnum;
import metaData.exceptions.read.CDPPMissingMetaDataException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayLong;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/*****************************************************************************
 * Classe permettant la migration d'une version CDDP en une version NETCDF. *
 ****************************************************************************/
public final class CDPPtoNetCDF
{
	// Loggers
	private static final Logger LOGGER = Logger.getLogger( CDPPtoNetCDF.class );
	/**
	 * A separate named logger used only for the progress dots printed while records are converted.
	 * Its output can be routed or silenced on its own, apart from LOGGER.
	 */
	private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger( "progressiveAppender" );
	// Gestionnaire de MetaDonnees lecture du fichier XML
	private CDPPMetaDataManager		mdm				= null;
	// DataSet du fichier de donnees CDPP.
	private CDPPDataSet				mDataSet		= null;
	// Racine du fichier XML.
	private Element					mRacine			= null;
	// Objet NetCDF en ecriture.
	private NetcdfFileWriteable		mNetCDF			= null;
	// Dimension representant le temps.
	private Dimension				mRecordDim		= null;
	/**
	 * Fixed dimension of 17 characters that holds each time string in AMDA mode. It is only
	 * assigned when mAmda is set and stays null in the plain layout, where times are stored as
	 * doubles.
	 */
	private Dimension				mTimeLength		= null;
	// Compteur des dimensions creees.
	private int						numDim			= 0;
	// Variable indiquant si l'on est en mode AMDA ou non.
	private static boolean			mAmda			= false;
	
	/***************************************************************************
	 * Point d'entree de l'application.<br>
	 * Appelé depuis la ligne de commande  :<br>
     * <code>application.converter.CDPPtoNetCDF [options] &lt;xmlFile&gt; &lt;dataFile&gt; &lt;outFile&gt; </code><br>
	 * Options : <br>
	 * -a option pour forcer AMDA<br>
	 * -s option pour sélectionner une liste de paramètres<br>
	 * -t option de trace<br>
	 * -h option d'help<br>
	 * -v affichage de la version du converter<br>
	 * <br><br>
     * @exception	CDPPConverterException
     **************************************************************************/
    public static void main(String[] args) throws CDPPConverterException
	{
		// Nombre de parametres du main.
		int nbParams =3;
		// Nombre effectif de parametres du main.
    	int nbParamsMain = 0;
    	// liste des paramètres sélectionnés par l'option
    	ArrayList<String> selectedParams = null;
		// Param du main.
		String[] paramMain = new String[nbParams];
		// Lecture des parametres de l'application.
		for( int i=0; i<args.length; i++ )
		{
			// Affichage de l'aide.
			if( args[i].startsWith("-h") || args[i].equals("--help"))
			{
				// Any argument that begins with "-h" (for example "-h" or "-help"), or exactly
				// "--help", stops parsing at once. The syntax message key leaves main as an
				// exception. This throw is outside the conversion try block below, so it bypasses
				// the printMessages path and is not affected by -t.
				throw new CDPPConverterException( "error.CDPPConverterCDPPtoNetCDF.Syntax" );
			}
			// Affichage de la version.
			else if( args[i].equals("-v") || args[i].equals("--version"))
			{
				// Printing the versions does not end the run. Parsing continues, and a conversion
				// still happens if three file names are also given; otherwise the argument-count
				// check below fails.
				LOGGER.info( "CDPP to NetCDPP converter version : " + Version.getVersion() );
				LOGGER.info( "API_CDPP version : " + CDPPVersion.getVersion() );
				LOGGER.info( "Schema version : " + CDPPVersion.getSchemaVersion() );
			}
			// Force le mode "AMDA" pour le convertisseur netCDF.
			else if( args[i].equals("-a") || args[i].equals("--amda"))
			{
				// Sets the static flag that the constructor and every later method read. setAmda
				// sets the same flag for callers that build the converter without going through
				// main.
				mAmda = true;
			}
			else if( args[i].equals("-s") || args[i].equals("--select") )
			{
				// The select option consumes the next argument as the path of the selection file.
				// The for loop's own increment then moves past that path.
				i++;
		            // A missing path, or a next argument that starts with "-", is a syntax error.
		            // For example, in "-s -t" the "-t" is never taken as a file name.
		            if ( i >= args.length || args[i].startsWith( "-" ) )
		            {
		                throw new CDPPConverterException( "error.CDPPConverterCDPPtoNetCDF.Syntax" );
		            }

		            // loading options file
		            BufferedReader reader = null;
		            // Each -s builds a fresh list, so when the option is given twice only the last
		            // file's names are kept. With no -s at all the list stays null, and every
		            // later filter treats null as "convert every parameter".
		            selectedParams = new ArrayList<>( );
		            try
		            {
		            	// Extraction des identifiants des hypercubes à copier des options du fichier
		            	reader = new BufferedReader( new FileReader( args[i] ) );
		            	// A token boundary is either a match of the CDPP separator pattern or any
		            	// run of whitespace. One file can therefore mix both styles, even within a
		            	// line.
		            	Pattern pattern = Pattern.compile( CDPPPatterns.SEPARATOR + "|" + "(\\s+)" );
		            	String line;
		            	while ( ( line = reader.readLine() ) != null )
		            	{
		            		// Leading or doubled separators produce empty tokens, which the length
		            		// check below drops. For the line "  b_gse   vx" the split gives "",
		            		// "b_gse" and "vx", and the list gains "B_GSE" and "VX".
		            		String[] splittedLine = pattern.split( line );
		            		for (int j = 0; j < splittedLine.length; j++)
		            		{
		            			if (splittedLine[ j ].length() != 0)
		            			{
		            				// Names are stored upper-cased. Both filters upper-case the
		            				// parameter id before calling contains, so selection ignores
		            				// case: "vx" in the file matches a parameter "Vx".
		            				selectedParams.add( splittedLine[ j ].toUpperCase());
		            			}
		            		}
		            	}
		            }
		            catch ( IOException ioe )
		            {
		            	// An open or read failure is wrapped with the file name as message
		            	// argument. The finally block still runs afterwards and closes the reader
		            	// if it had been opened.
		            	throw new CDPPConverterException( ioe, "error.CDPP.OpenFile", args[i] );
		            }
		            finally
		            {
		            	try
		            	{
		            		// The reader is still null when the FileReader constructor itself
		            		// failed, and then there is nothing to close.
		            		if ( reader != null )
		            		{
		            			reader.close();
		            		}
		            	}
		            	catch ( IOException exc )
		            	{
		            		// An exception thrown here from finally replaces any exception already
		            		// leaving the try block, so a close error hides an earlier read error.
		            		throw new CDPPConverterException( exc, "error.CDPP.CloseFile", args[i] );
		            	}
		            }
	   	        }
			// Mode trace.
			else if( args[i].equals("-t") || args[i].equals("--trace"))
			{
				// The level is checked only after parsing ends, so -t works wherever it appears.
				// Besides enabling debug output, it makes a failed conversion rethrow its
				// exception instead of only printing messages.
				LOGGER.setLevel( Level.DEBUG );
			}
			else
			{
				// Positional arguments fill paramMain in order: XML file, data file, output file.
				// Once three are stored, later arguments are only counted, including ones starting
				// with "-". Any fourth argument therefore ends in the count error below rather
				// than a syntax error.
				if( nbParamsMain < nbParams )
				{
					// An unrecognised option seen before the third file name is a syntax error.
					// Known options were already handled by the branches above.
					if( args[i].startsWith( "-" ) )
					{
						throw new CDPPConverterException( "error.CDPPConverterCDPPtoNetCDF.Syntax" );
					}
					paramMain[ nbParamsMain ] = args[i];
				}
				// Counted even after the third name, so "a b c d" gives nbParamsMain = 4 and fails
				// the check below.
				nbParamsMain++;
			}
		}
		// Both too few and too many positional arguments fail here. The inner exception carries
		// the parameter-count message and the outer one the syntax message.
		if( nbParamsMain != nbParams )
		{
			throw new CDPPConverterException( new CDPPConverterException( "error.CDPPConverter.ToNetCDFParameters" ), 
											  "error.CDPPConverterCDPPtoNetCDF.Syntax" );
		}
		try
		{
			// The constructor performs the whole conversion, so no reference to the instance is
			// kept.
			new CDPPtoNetCDF( paramMain[ 0 ], paramMain[ 1 ], paramMain[ 2 ], selectedParams );
		}
		catch( CDPPConverterException e )
		{
			// With -t the exception leaves main with its full chain. Otherwise only its messages
			// are printed and main returns normally, so the process exit does not reflect the
			// failure.
			if( LOGGER.isDebugEnabled() )
			{
				throw e;
			}
			e.printMessages();
		}
	}
    
    /***************************************************************************
     * Constructeur.
     * 
     * @param xmlFileName	nom (ou radical) du fichier xml.
     * @param dataFileName	nom (ou radical) du fichier de donnees.
     * @param outFileName	nom (ou radical) du fichier de sortie.
     * @param selectedParams	liste des parametres a convertir ( null pour tous ).
     * @exception	CDPPConverterException
     **************************************************************************/
    public CDPPtoNetCDF(String xmlFileName, String dataFileName, String outFileName, ArrayList<String> selectedParams) throws CDPPConverterException
    {
        // Each null name is rejected with its own message key before any file is touched. The
        // order that follows is fixed. computeMaxSizes must run before createParameters, because
        // dimensions are sized from the max sizes. create() must sit between createParameters and
        // convertData, because netCDF accepts dimensions, variables and attributes only before it,
        // and values only after it.
        if ( xmlFileName == null )
        {
            throw new CDPPConverterException("error.CDPP.XMLFilenameMissing");
        }
        if ( dataFileName == null )
        {
            throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
        }
        if ( outFileName == null )
        {
            throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
        }

        // Récupère ou force l'extension du fichier XML.
        String xmlFileName2 = xmlFileName.replaceFirst("\\.xml$", "");
        // The .xml suffix is stripped and then added back, so "meta" and "meta.xml" both become
        // "meta.xml" without doubling. The data name instead loses a trailing .cfa or .cfb
        // ("run.cfb" becomes "run"), and that bare radical is what openFileReader receives.
        xmlFileName2 = xmlFileName2 + ".xml";
        // Retire l'extension ( .cfa ou .cfb ) du fichier data.
        String dataFileName2 = dataFileName.replaceFirst("\\.cf[ab]$", "");
        // Récupère ou force l'extension du fichier .nc.
        String outFileName2 = outFileName.replaceFirst("\\.nc$", "");
        // Same normalisation for the output: "out" and "out.nc" both give "out.nc", and the result
        // is the path handed to createNew.
        outFileName2 = outFileName2 + ".nc";
        
        // Creation du MetaDataManager.
        mdm = new CDPPMetaDataManager();
        // Trace.
        if (LOGGER.isInfoEnabled())
        {
            // Logs the three names after normalisation, so the trace shows exactly the paths that
            // will be opened.
            LOGGER.info("Treated files : ");
            LOGGER.info(xmlFileName2);
            LOGGER.info(dataFileName2);
            LOGGER.info(outFileName2);
        }
        try
        {
            // Lecture du fichier XML.
            mdm.readMetaData(xmlFileName2);
            // The root element is kept for the trace below. Parameter metadata is found later
            // through mdm.getElement, not by walking this root.
            mRacine = mdm.getDocument().getDocumentElement();
            // Trace.
            if (LOGGER.isTraceEnabled())
            {
                // trace receives the root and a depth of 0 and returns a text dump, which is
                // logged only at TRACE level.
                LOGGER.trace(mdm.trace(mRacine, 0));
            }

            // Creation du DataSet ( ouverture du fichier de donnees )
            mDataSet = new CDPPDataSet(mdm);
            // Opens the data file under its bare radical. computeMaxSizes then records, per
            // parameter, the largest size of each dimension. createParameters uses those sizes for
            // the netCDF dimensions, and convertData uses them for the in-memory arrays.
            mDataSet.openFileReader(dataFileName2);
            // Detection automatique des tailles max des parametres de longueurs
            // variables.
            mDataSet.computeMaxSizes();

            // Creation du fichier en sortie.
            mNetCDF = NetcdfFileWriteable.createNew(outFileName2, false);

            // Ajout des attributs globaux.
            String str;
            // These four dataset attributes are required. Unlike the three resolution values
            // below, their lookups have no local catch, so any exception from them ends the
            // conversion through the outer catch. Each value is cast to String.
            str = (String) mdm.getDataSetValue("DATASET_ID");
            mNetCDF.addGlobalAttribute("DATASET_ID", str);
            str = (String) mdm.getDataSetValue("DATASET_VERSION");
            mNetCDF.addGlobalAttribute("DATASET_VERSION", str);
            str = (String) mdm.getDataSetValue("METADATA_VERSION");
            mNetCDF.addGlobalAttribute("METADATA_VERSION", str);
            str = (String) mdm.getDataSetValue("ENCODING_TYPE");
            mNetCDF.addGlobalAttribute("ENCODING_TYPE", str);
            try
            {
                // Optional attribute. String.valueOf accepts whatever object type the manager
                // returns, and a CDPPMissingMetaDataException here skips only this attribute.
                str = String.valueOf(mdm.getDataSetValue("TIME_RESOLUTION"));
                mNetCDF.addGlobalAttribute("TIME_RESOLUTION", str);
            }
            catch (CDPPMissingMetaDataException e)
            {
                // NOP
            }
            try
            {
                // Same optional handling as TIME_RESOLUTION. Each of the three lookups has its own
                // try, so a missing minimum does not prevent the maximum from being written.
                str = String.valueOf(mdm.getDataSetValue("MIN_TIME_RESOLUTION"));
                mNetCDF.addGlobalAttribute("MIN_TIME_RESOLUTION", str);
            }
            catch (CDPPMissingMetaDataException e)
            {
                // NOP
            }
            try
            {
                str = String.valueOf(mdm.getDataSetValue("MAX_TIME_RESOLUTION"));
                mNetCDF.addGlobalAttribute("MAX_TIME_RESOLUTION", str);
            }
            catch (CDPPMissingMetaDataException e)
            {
                // NOP
            }
            // Traces.
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Created global attributes.");
            }

            // Creation de la dimension temporelle.
            if( mRecordDim == null )
            {
            	// mRecordDim is null on every new instance, so one record dimension is created per
            	// conversion.
            	if( mAmda )
            	{
            		// In AMDA mode the record dimension is named "Time" and created shared and
            		// unlimited, with the current record count as its length. TimeLength gives
            		// each time string 17 characters. createParameters needs both dimensions for
            		// the Time, StartTime and StopTime variables.
            		mRecordDim = mNetCDF.addDimension( "Time", mDataSet.getNbRecords(), true, true, false );
            		mTimeLength = mNetCDF.addDimension( "TimeLength", 17, true, false, false );
            	}
            	else
            	{
            		// The plain layout uses a shared, fixed-length "record" dimension sized to the
            		// record count. convertData uses the same count as the first extent of every
            		// array it builds.
            		mRecordDim = mNetCDF.addDimension( "record", mDataSet.getNbRecords() );
            	}
            }

            // Creation des parametres a partir de la structure de colonne.
            createParameters( selectedParams );

            // Fin de ( re )definition du fichier.
            mNetCDF.create();

            // Conversion des points ( insertions dans le fichier de sortie ).
            convertData( selectedParams );

            // Fermeture du fichier : une erreur d'ecriture finale fait echouer la conversion.
            mNetCDF.close();
            // The field is cleared only after a successful close, so the finally block does not
            // close it a second time. If close throws, the field stays set and the finally block
            // tries once more, ignoring any error.
            mNetCDF = null;
        }
		catch( Exception e )
		{
			// Every failure in the steps above, checked or runtime, is wrapped in one
			// CDPPConverterException. The finally block below still runs before it propagates.
			throw new CDPPConverterException( e );
		}
		finally
		{
			// Cleanup runs on both success and failure. The NetCDF file is still open only after a
			// failure; errors from closing it are ignored so that the data file still gets closed.
			try
			{
				// Fermeture du fichier
				if( mNetCDF != null )
				{
					try
					{
						mNetCDF.close();
					}
					catch( Exception e )
					{
						// NOP
					}
					mNetCDF = null;
				}
				// The data file is closed after the netCDF file. An exception from closeFile is
				// wrapped and thrown from finally, replacing any exception already in flight.
				if( mDataSet != null )
				{
					mDataSet.closeFile();
					mDataSet = null;
				}
				// Dropping the manager and data set references leaves the instance holding no
				// metadata or file once construction returns or fails.
				mdm = null;
			}
			catch( Exception e )
			{
				throw new CDPPConverterException( e );
			}
	    }
    }

    /***************************************************************************
     * Methode creant les attributs d'une variable du fichier NETCDF.<br>
     * @param	rang			rang du parametre dans le cas imbrication. 
     * @param	name			nom du parametre auquel les attributs sont associes.
     * @param 	noeud			noeud de l'element.
     ***************************************************************************/
	private void createAttribute( final int rang, String name, final Node noeud ) throws CDPPException
	{
	    // Walks a parameter's metadata subtree and adds each leaf element as a string attribute on
	    // the variable called name. The attribute's name is the element's local name and its value
	    // is the element's text. createParameters passes the parent of the PARAMETER_ID element,
	    // so all metadata siblings of that id are visited. A non-element node ends the call.
	    // PARAMETER_ID and IMPORTED_METADATA subtrees are skipped whole. Inner elements only
	    // recurse. rang is the parameter's offset and is passed unchanged down the tree.
	    String value = null, content;
	    String term = null;
	    if (noeud == null)
	    {
	        return;
	    }
	    int flag = noeud.getNodeType();
	    if (flag != Node.ELEMENT_NODE)
	    {
	        return;
	    }
	    // getLocalName gives null for nodes built without namespace awareness. A null term adds no
	    // attribute, but the children below are still visited.
	    term = noeud.getLocalName();
	    // getTextContent of an inner element joins the text of all its descendants. This is why
	    // only terminal elements become attributes, each with its own text.
	    content = noeud.getTextContent();
	    // Returning before the recursion skips the whole PARAMETER_ID element, so the id used to
	    // find this subtree never becomes an attribute.
	    if (term != null && term.compareTo("PARAMETER_ID") == 0)
	    {
	        return;
	    }
        // An IMPORTED_METADATA element and everything under it produce no attributes.
        if (term != null && term.compareTo("IMPORTED_METADATA") == 0)
        {
            return;
        }
	    if (term != null && content != null)
	    {
	        // PARAM_METADATA never becomes an attribute, even when empty. For a leaf such as
	        // <UNITS>nT</UNITS>, isTerminal is true and the attribute UNITS = "nT" is added. The
	        // cast to Element is covered by the node-type check above.
	        if (term.compareTo("PARAM_METADATA") != 0 && isTerminal((Element) noeud))
	        {
	            // Correction du nom dans le cas az mode amda.
	            if (mAmda && rang == 0)
	            {
	                // In AMDA mode the offset-0 parameter has no variable of its own, because
	                // createParameters replaced it with Time and its two companions. Its
	                // attributes therefore go to Time.
	                name = "Time";
	            }
	            // Correction du nom ( regex : %\$:#@.).
	            name = fixChar(name);
	            // Correction de la donnee.
	            value = content;
	            // Teste pour les attributs suivants si la valeur donnees correspond à une string.
	            // Si oui, ses caracteres speciaux sont remplaces.
	            CDPPParameterAttributeEnum parameterAttribute;
	            try
	            {
	                // Every leaf tag reaching this point must be the name of a
	                // CDPPParameterAttributeEnum constant. Any other tag throws, wrapped as an
	                // invalid-metadata error, and stops the conversion.
	                parameterAttribute = CDPPParameterAttributeEnum.valueOf(term);
	            }
	            catch (IllegalArgumentException e)
	            {
	                throw new CDPPException( new CDPPException("error.CDPPInvalidMetaData", term), "error.CDPPCertifier.Invalid" );
	            }
	            // These six attributes hold names of other parameters, and variable names pass
	            // through fixChar. A value starting with a letter or underscore gets the same
	            // replacement, so it still matches the variable it refers to: "B-GSE" becomes
	            // "B_GSE". Values such as "3" or "-1" do not match the pattern and are kept as
	            // given.
	            if ((parameterAttribute == CDPPParameterAttributeEnum.VARIABLE_DIMENSION || 
	                 parameterAttribute == CDPPParameterAttributeEnum.DEPEND_I || 
	                 parameterAttribute == CDPPParameterAttributeEnum.ERROR_MINUS || 
	                 parameterAttribute == CDPPParameterAttributeEnum.ERROR_PLUS || 
	                 parameterAttribute == CDPPParameterAttributeEnum.DELTA_MINUS || 
	                 parameterAttribute == CDPPParameterAttributeEnum.DELTA_PLUS))
	            {
	                if (content.matches("[_a-zA-Z].*"))
	                {
	                    value = fixChar(content);
	                }
	            }
	            // The target variable must already exist, which holds because createParameters
	            // adds it before calling here. Each occurrence of a repeated group receives the
	            // same attributes, since the metadata is looked up by the base id.
	            mNetCDF.addVariableAttribute(name, new Attribute(term, value));
	            // Traces.
	            if (LOGGER.isDebugEnabled())
	            {
	                LOGGER.debug("Attribut '" + term + "' created.");
	            }
	        }
	    }
	    // Recursion.
	    NodeList l = noeud.getChildNodes();
	    // Children are visited in document order with name as it now stands, after the Time
	    // substitution and fixChar. fixChar leaves an already replaced name unchanged.
	    for (int i = 0; i < l.getLength(); i++)
	    {
	        createAttribute(rang, name, l.item(i));
	    }
	}

    /***************************************************************************
     * Methode permettant de creer les parametres du fichier NETCDF a partir de la structure de la table.<br>
     * @exception	Exception
     ***************************************************************************/
    private void createParameters(ArrayList<String> selectedParams) throws Exception
    {
        // Recupere les info parametres des groupes dans un objet de type groupInfo.
        CDPPParamInfo paramInfo = null;
        // Defines the netCDF variables for the selected parameters, with their types, dimensions
        // and attributes, from the group structure held by the metadata manager. Groups are walked
        // in order, each one getRepeat() times, and within a group the parameters are walked in
        // list order. convertData later writes its arrays back by position in the variable list,
        // so this definition order is what pairs arrays with variables. Every size dimension gets
        // a new name from numDim, so parameters never share one. The method runs in define mode,
        // before create().
        Dimension dims[] = null;
        DataType netCDFType = null;
        String id = null;
        // Boucle sur les groupes.
        for (CDPPGroupInfo groupInfo : mdm.getGroupsInfo())
        {
            // Boucle sur les groupes répétés.
            for (int i = 0; i < (groupInfo.getRepeat()); i++)
            {
                // Boucle sur les parametres.
                Iterator<CDPPParamInfo> j = groupInfo.getParamsInfo().iterator();
                while (j.hasNext())
                {
                    paramInfo = j.next();
                    // The id is read before the occurrence suffix is added, so the selection is
                    // matched on the base id. Selecting "B" keeps every occurrence of B in a
                    // repeated group.
                    id = paramInfo.getId();
                    
                    // mise en place du filtrage par liste des paramètres si -s (--select) défini
                    if ( selectedParams != null && !selectedParams.contains( id.toUpperCase() ) )
                    {
                    	continue;
                    }
                    
                    // Add the occurrence number in the parameter name.
                    if (i > 0)
                    {
                        // Occurrence 0 keeps the plain id, and later occurrences get "_" plus
                        // their number. A group repeated three times with parameter B yields B,
                        // B_1 and B_2.
                        id = id + "_" + i;
                    }
                    // On determine le type des parametres.
                    switch (paramInfo.valueType)
                    {
                        // Each CDPP value type maps to a netCDF type. CHAR values get an extra
                        // string-length dimension below, because netCDF stores strings as
                        // character arrays.
                        case CHAR:
                            netCDFType = DataType.CHAR;
                            break;

                        case INT_8:
                            netCDFType = DataType.BYTE;
                            break;

                        case INT_16:
                            netCDFType = DataType.SHORT;
                            break;

                        case INT_32:
                            netCDFType = DataType.INT;
                            break;

                        case INT_64:
                            netCDFType = DataType.LONG;
                            break;

                        case FLOAT:
                            netCDFType = DataType.FLOAT;
                            break;

                        case DOUBLE:
                            netCDFType = DataType.DOUBLE;
                            break;

                        // Both time formats share one storage form. In AMDA mode it is a character
                        // string sized by TimeLength. In the plain layout it is a double, which
                        // convertData fills with seconds from CDPPDateConverter.toUnix.
                        case ISO_TIME:
                        case JULIAN_TIME:
                            if (mAmda)
                            {
                                netCDFType = DataType.CHAR;
                            }
                            else
                            {
                                netCDFType = DataType.DOUBLE;
                            }
                            break;

                        // Any other value type stops the definition step, and with it the whole
                        // conversion.
                        default:
                            throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                    }
                    // Determination des tailles maximales.
                    long arraySize = 0L;
                    // One entry per dimension of the parameter, each the largest size that
                    // computeMaxSizes found.
                    long dimCount = paramInfo.getMaxSizes().size();
                    // Traitement du parametre : cas scalaire...
                    if (paramInfo.isFixed() && paramInfo.getNbElements() == 1)
                    {
                        // A single fixed string becomes a char variable of shape [record,
                        // DimStringN], with its width set to the declared string size. Because
                        // numDim is incremented first, the first such parameter gets DimString1.
                        if (paramInfo.valueType == CDPPValueTypeEnum.CHAR)
                        {
                            dims = new Dimension[(int) dimCount + 1];
                            // Dim supplementaire pour les chaines de caracteres.
                            dims[0] = mRecordDim;
                            // numDim is shared by the DimString and Dim names. A string parameter
                            // followed by a two-dimensional parameter therefore gets DimString1,
                            // then Dim2 and Dim3.
                            numDim++;
                            dims[1] = mNetCDF.addDimension("DimString" + String.valueOf(numDim), paramInfo.stringSize.intValue());
                        }
                        else if (netCDFType == DataType.CHAR)
                        {
                            // AMDA : un temps est une chaine jour de l'annee, dimensionnee comme Time.
                            dims = new Dimension[] { mRecordDim, mTimeLength };
                        }
                        else
                        {
                            // A scalar number, or a time in the plain layout, is indexed by record
                            // only. When getMaxSizes holds a single entry, the array is just
                            // [record].
                            dims = new Dimension[(int) dimCount];
                            dims[0] = mRecordDim;
                        }
                    }
                    // ...ou matrice ou colonne.
                    else
                    {
                        // Dim 0 en temporelle.
                        dims = new Dimension[(int) dimCount + 1];
                        // Arrays, matrices and variable-length parameters get the record dimension
                        // first, then one dimension per max size. A 3 by 4 matrix becomes [record,
                        // DimN, DimN+1].
                        dims[0] = mRecordDim;
                        // Six dimensions plus the record dimension is the highest rank convertData
                        // can fill, through the D7 array classes. The check runs before any
                        // dimension of this parameter is added.
                        if (dimCount > 6L)
                        {
                            throw new CDPPConverterException("error.CDPPConverter.DimensionsOverflow", dimCount);
                        }
                        for (int j2 = 0; j2 < dimCount; j2++)
                        {
                            numDim++;
                            // Each extent is the maximum over all records, so every record's
                            // actual sizes fit inside it.
                            dims[j2 + 1] = mNetCDF.addDimension("Dim" + String.valueOf(numDim), paramInfo.getMaxSizes(j2));
                        }
                    }
                    // Traitement pour le mode AMDA.
                    if (mAmda && paramInfo.getOffset() == 0)
                    {
                        // In AMDA mode the offset-0 parameter is replaced by three variables.
                        // StartTime and StopTime hold one time string each, and Time holds one
                        // string per record. They use netCDFType, which is CHAR for a time
                        // parameter in this mode. When this parameter is the first one defined,
                        // these three open the variable list, which is why convertData shifts
                        // later slots by two.
                        Dimension dims2[] = new Dimension[1];
                        dims2[0] = mTimeLength;
                        mNetCDF.addVariable("StartTime", netCDFType, dims2);
                        mNetCDF.addVariable("StopTime", netCDFType, dims2);
                        Dimension dims3[] = new Dimension[2];
                        dims3[0] = mRecordDim;
                        dims3[1] = mTimeLength;
                        mNetCDF.addVariable("Time", netCDFType, dims3);
                    }
                    // Mode normal.
                    else
                    {
                        // The variable name goes through fixChar, so characters such as '-' or '.'
                        // become '_'. createAttribute and reference-type attribute values apply
                        // the same replacement, keeping names consistent.
                        mNetCDF.addVariable(fixChar(id), netCDFType, dims);
                    }
                    // Traces.
                    if (LOGGER.isDebugEnabled())
                    {
                        // The log shows the id before character replacement.
                        LOGGER.debug("Variable '" + id + "' created.");
                    }
                    // Recuperation des metadonnees associees au parametre.
                    Node noeud = mdm.getElement("PARAMETER_ID", paramInfo.getId());
                    // The metadata element is found by the base id, while attributes are attached
                    // to id, which may carry an occurrence suffix. The offset is passed so
                    // createAttribute can redirect the offset-0 parameter to Time in AMDA mode.
                    createAttribute(paramInfo.getOffset(), id, noeud.getParentNode());
                }
            }
        }
    }

    /***************************************************************************
     * Methode permettant de convertir les donnees du format CDPP dans le format NETCDF.<br>
     * @exception	Exception
     ***************************************************************************/
    private void convertData( ArrayList<String> selectedParams ) throws Exception
    {
        // Pointeur vers l'enregistrement courant.
        CDPPRecord record = null;
        // Compteurs.
        int nbParam = 0;
        // Reads every record and copies each selected parameter's values into in-memory ucar
        // arrays, one array per parameter, then writes all arrays after the last record. Arrays
        // are created on the first record with nbRecHint rows and the max sizes, so each one
        // covers all records. nbParam is the parameter's position among the selected ones in the
        // record and indexes values; skipped parameters do not advance it. nbRecord is the row
        // shared by every parameter of a record. Nothing is written during the loop, so memory use
        // grows with the whole data set.
        int nbRecord = 0;
        // Tableaux des valeurs, un par parametre.
        ucar.ma2.Array[] values = null;
        // One slot per real parameter. Slots past the number of selected parameters, and slots of
        // non-scalar strings, stay null.
        values = new ucar.ma2.Array[mdm.getParamInfoNbRealParams()];
        // Nombre d'enregistrements
        int nbRecHint = 0;
        // Alias of the current parameter's array. It is reloaded from values for every parameter
        // and replaced when a case allocates on the first record.
        ucar.ma2.Array netCDFData = null;

        // On boucle sur les lignes existantes dans la table.
        if (PROGRESSIVE_LOGGER.isInfoEnabled())
        {
            // Starts the progress line. The dots below and the closing newline go to the same
            // logger.
            PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
        }
        // The record count sizes the first dimension of every array, and rows are filled from 0
        // upward by nbRecord.
        nbRecHint = mDataSet.getNbRecords();
        // The first record is fetched with getRecord(1), and getNextRecord returning null ends the
        // loop. If there is no record at all, no array is created and the write loop below writes
        // nothing.
        record = mDataSet.getRecord(1);
        while( record != null )
        {
        	if( PROGRESSIVE_LOGGER.isInfoEnabled() )
        	{
        		// One dot per 1000 records, starting with record 0: 2500 records print three dots,
        		// at rows 0, 1000 and 2000.
        		if( nbRecord % 1000 == 0 )
        		{
        			PROGRESSIVE_LOGGER.info( "." );
        		}
        	} 
                // Reset for every record, so a given parameter lands in the same slot of values on
                // every record.
                nbParam = 0;
        	if( LOGGER.isTraceEnabled() )
        	{
        		LOGGER.trace( record.toString() );
        	}

                // Parameters are visited in record order, and each selected one takes the next
                // slot. The final write pairs slot i with a variable by position, so this order
                // has to agree with the order createParameters used.
                for ( CDPPParam param : record.getParameters() )
                {
                    CDPPParamInfo paramInfo = param.getParamInfo();
                        // mise en place du filtrage par liste des paramètres si -s (--select) défini
                    	if ( selectedParams != null && !selectedParams.contains( paramInfo.getId().toUpperCase() ) )
                    	{
                    		// Skipped before nbParam is incremented, so unselected parameters take
                    		// no slot.
                    		continue;
                    	}
                        // On the first record this is still null and the case below allocates it.
                        // On later records it is the array created then.
                        netCDFData = values[nbParam];
        		// Traitement du parametre : cas scalaire...
                    if ( paramInfo.isFixed() && ( paramInfo.getNbElements() == 1 ) )
                    {
                        // Suivant le type de parametre on ecrit le parametre dans le
                        // type correspondant.
                        switch( paramInfo.valueType )
                        {
                            // The array width is the declared string size, the same as the
                            // DimString dimension of this variable. setString writes the whole
                            // string into row nbRecord.
                            case CHAR:
                                // Recuperation de la valeur du parametre lu.
                                String str = (String)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // The string width is the declared one.
                                    values[nbParam] = new ucar.ma2.ArrayChar.D2( nbRecHint, paramInfo.stringSize );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayChar.D2)netCDFData ).setString( nbRecord, str );
                                break;

                            // Scalar number cases share one pattern. The value at index 0 is cast
                            // to the wrapper class of its type, a one-dimensional array of
                            // nbRecHint entries is created on the first record, and the value is
                            // stored at index nbRecord.
                            case INT_8:
                                Byte b = null;
                                // Recuperation de la valeur du parametre lu.
                                b = (Byte)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // For 100 records this is a 100-entry byte array, and record k
                                    // writes entry k.
                                    values[nbParam] = new ucar.ma2.ArrayByte.D1( nbRecHint );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayByte.D1)netCDFData ).set( nbRecord, b );
                                break;

                            case INT_16:
                                Short sh = null;
                                // Recuperation de la valeur du parametre lu.
                                sh = (Short)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Same one-row-per-record layout as the byte case, with
                                    // shorts.
                                    values[nbParam] = new ucar.ma2.ArrayShort.D1( nbRecHint );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayShort.D1)netCDFData ).set( nbRecord, sh );
                                break;

                            case INT_32:
                                Integer i = null;
                                // Recuperation de la valeur du parametre lu.
                                i = (Integer)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Same layout with ints, paired with the INT netCDF type
                                    // chosen in createParameters.
                                    values[nbParam] = new ucar.ma2.ArrayInt.D1( nbRecHint );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayInt.D1)netCDFData ).set( nbRecord, i );
                                break;

                            case INT_64:
                                Long l = null;
                                // Recuperation de la valeur du parametre lu.
                                l = (Long)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Same layout with longs, paired with the LONG netCDF type.
                                    values[nbParam] = new ucar.ma2.ArrayLong.D1( nbRecHint );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayLong.D1)netCDFData ).set( nbRecord, l );
                                break;

                            case FLOAT:
                                Float f = null;
                                // Recuperation de la valeur du parametre lu.
                                f = (Float)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Same layout with floats.
                                    values[nbParam] = new ucar.ma2.ArrayFloat.D1( nbRecHint );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayFloat.D1)netCDFData ).set( nbRecord, f );
                                break;

                            case DOUBLE:
                                Double d = null;
                                // Recuperation de la valeur du parametre lu.
                                d = (Double)param.getValue( 0 );
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Same layout with doubles.
                                    values[nbParam] = new ucar.ma2.ArrayDouble.D1( nbRecHint );
                                    netCDFData = values[nbParam];
                                }
                                // Ecriture dans netCDF.
                                ( (ucar.ma2.ArrayDouble.D1)netCDFData ).set( nbRecord, d );
                                break;

                            case ISO_TIME:
                            case JULIAN_TIME:
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // AMDA rows are 17 characters wide, matching TimeLength, and
                                    // hold each date in the string form toDD gives. The plain
                                    // layout keeps one double per record.
                                    if( mAmda )
                                    {
                                        values[nbParam] = new ArrayChar.D2( nbRecHint, 17 );
                                    }
                                    else
                                    {
                                        values[nbParam] = new ArrayDouble.D1( nbRecHint );
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // Recuperation de la date.
                                CDPPStandardDate date = (CDPPStandardDate)param.getValue( 0 );
                                // The branch must agree with the array type chosen above. A string
                                // goes into the ArrayChar row, and otherwise the Unix-seconds
                                // double goes into the ArrayDouble entry.
                                if( mAmda )
                                {
                                    ( (ArrayChar.D2)netCDFData ).setString( nbRecord, date.toDD() );
                                }
                                else
                                {
                                    // Conversion en secondes UNIX.
                                    double unixTime = CDPPDateConverter.toUnix( date );
                                    ( (ArrayDouble.D1)netCDFData ).set( nbRecord, unixTime );
                                }
                                // The trace shows each date in ISO form, whichever form is stored.
                                if( LOGGER.isTraceEnabled() )
                                {
                                    LOGGER.trace( date.toIso() );
                                }
                                break;

                            default:
                                // A scalar of any other type stops the conversion while copying
                                // values.
                                throw new CDPPConverterException( "error.CDPPConverter.IncompatibleType", paramInfo.valueType );
                        }
                    }
                    // ...ou matrice ou colonne.
                    else
                    {
                        // valueIndex is the flat index into the parameter's values. The nested
                        // loops run with the last dimension fastest (row-major). For sizes 2 by 3,
                        // element (i0, i1) is read from valueIndex = i0*3 + i1.
                        int valueIndex = 0;
                        // Suivant le type de parametre on ecrit le parametre dans le
                        // type correspondant
                        switch( paramInfo.valueType )
                        {
                            // A string array leaves values[nbParam] null, so the write loop below
                            // skips that slot.
                            case CHAR:
                                // Les chaines non scalaires ne sont pas converties.
                                break;

                            // Multi-dimensional cases share one scheme. The rank comes from this
                            // record's parameter, but the array shape is set once, on the first
                            // record, from the max sizes. The record's own sizes only bound the
                            // copy loops.
                            case INT_8:
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Ranks 1 to 6 map to D2 to D7 arrays, the extra leading
                                    // dimension being the record. Any other rank matches no case,
                                    // so nothing is allocated here and nothing is copied below.
                                    switch( nbDim )
                                    {
                                        case 1:
                                            // For a byte vector with a max size of 5 and 100
                                            // records, the array is 100 by 5.
                                            values[nbParam] = new ArrayByte.D2( nbRecHint, paramInfo.getMaxSizes( 0 ));
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayByte.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayByte.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayByte.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayByte.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayByte.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // The loops use this record's sizes, which may be smaller than the
                                // max sizes. Cells past them keep the value the array was created
                                // with.
                                switch( nbDim )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        // In one dimension valueIndex simply equals i0.
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayByte.D2)netCDFData ).set( nbRecord, i0, (Byte)param.getValue( valueIndex ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayByte.D3)netCDFData ).set( nbRecord, i0, i1, (Byte)param.getValue( valueIndex ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    // Each index is multiplied by the product of the later sizes.
                                    // For sizes 2 by 3 by 4, element (1, 2, 3) comes from 1*12 +
                                    // 2*4 + 3 = 23.
                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayByte.D4)netCDFData ).set( nbRecord, i0, i1, i2, (Byte)param.getValue( valueIndex ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    // For sizes 2, 2, 2, 2, element (1, 0, 1, 1) comes from 1*8 +
                                    // 0*4 + 1*2 + 1 = 11.
                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayByte.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, (Byte)param.getValue( valueIndex ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    // Five nested loops. Element (i0..i4) comes from
                                    // i0*s1*s2*s3*s4 + ... + i4, where s are this record's sizes.
                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayByte.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, (Byte)param.getValue( valueIndex ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    // The deepest case. The record index plus six value indices
                                    // give the seven coordinates a D7 array takes.
                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {
                                                                ( (ArrayByte.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, (Byte)param.getValue( valueIndex ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;

                            // Same allocation and copy scheme as INT_8, with values cast to Short
                            // and stored in short arrays.
                            case INT_16:
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim2 = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Shapes come from getMaxSizes, so a parameter whose size
                                    // varies between records still gets one array large enough for
                                    // all of them.
                                    switch( nbDim2 )
                                    {
                                        case 1:
                                            values[nbParam] = new ArrayShort.D2( nbRecHint, paramInfo.getMaxSizes( 0 ) );
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayShort.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayShort.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayShort.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayShort.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayShort.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // Values are consumed in row-major order with the last index
                                // fastest, matching the flat order of param.getValue.
                                switch( nbDim2 )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayShort.D2)netCDFData ).set( nbRecord, i0, (Short)param.getValue( valueIndex ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayShort.D3)netCDFData ).set( nbRecord, i0, i1, (Short)param.getValue( valueIndex ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayShort.D4)netCDFData ).set( nbRecord, i0, i1, i2, (Short)param.getValue( valueIndex ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayShort.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, (Short)param.getValue( valueIndex ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayShort.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, (Short)param.getValue( valueIndex ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {

                                                                ( (ArrayShort.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, (Short)param.getValue( valueIndex ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;

                            // Same scheme with Integer values and int arrays of rank 2 to 7.
                            case INT_32:
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim3 = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Allocated only on the first record. A rank that differs on
                                    // later records would go to a switch case whose cast does not
                                    // match this array.
                                    switch( nbDim3 )
                                    {
                                        case 1:
                                            values[nbParam] = new ArrayInt.D2( nbRecHint, paramInfo.getMaxSizes( 0 ) );
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayInt.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayInt.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayInt.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayInt.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayInt.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // Each stored value is cast to Integer and unboxed by set.
                                switch( nbDim3 )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayInt.D2)netCDFData ).set( nbRecord, i0, (Integer)param.getValue( valueIndex ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayInt.D3)netCDFData ).set( nbRecord, i0, i1, (Integer)param.getValue( valueIndex ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayInt.D4)netCDFData ).set( nbRecord, i0, i1, i2, (Integer)param.getValue( valueIndex ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayInt.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, (Integer)param.getValue( valueIndex ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayInt.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, (Integer)param.getValue( valueIndex ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {
                                                                ( (ArrayInt.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, (Integer)param.getValue( valueIndex ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;

                            // Same scheme with Long values and long arrays.
                            case INT_64:
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim4 = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Arrays are sized by nbRecHint rows times the product of the
                                    // max sizes, all held until the final write.
                                    switch( nbDim4 )
                                    {
                                        case 1:
                                            values[nbParam] = new ArrayLong.D2( nbRecHint, paramInfo.getMaxSizes( 0 ) );
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayLong.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayLong.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayLong.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayLong.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayLong.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // The valueIndex order matches the other numeric cases, so a
                                // record's values land at the same coordinates whatever their
                                // type.
                                switch( nbDim4 )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayLong.D2)netCDFData ).set( nbRecord, i0, (Long)param.getValue( valueIndex ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayLong.D3)netCDFData ).set( nbRecord, i0, i1, (Long)param.getValue( valueIndex ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayLong.D4)netCDFData ).set( nbRecord, i0, i1, i2, (Long)param.getValue( valueIndex ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayLong.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, (Long)param.getValue( valueIndex ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayLong.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, (Long)param.getValue( valueIndex ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {
                                                                ( (ArrayLong.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, (Long)param.getValue( valueIndex ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;

                            // Same scheme with Float values and float arrays.
                            case FLOAT:
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim5 = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // The rank comes from this record, and the array classes go
                                    // from D2 for vectors to D7 for six dimensions.
                                    switch( nbDim5 )
                                    {
                                        case 1:
                                            values[nbParam] = new ArrayFloat.D2( nbRecHint, paramInfo.getMaxSizes( 0 ) );
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayFloat.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayFloat.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayFloat.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayFloat.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayFloat.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // Each value is cast to Float before storing.
                                switch( nbDim5 )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayFloat.D2)netCDFData ).set( nbRecord, i0, (Float)param.getValue( valueIndex ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayFloat.D3)netCDFData ).set( nbRecord, i0, i1, (Float)param.getValue( valueIndex ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayFloat.D4)netCDFData ).set( nbRecord, i0, i1, i2, (Float)param.getValue( valueIndex ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayFloat.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, (Float)param.getValue( valueIndex ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayFloat.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, (Float)param.getValue( valueIndex ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {
                                                                ( (ArrayFloat.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, (Float)param.getValue( valueIndex ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;

                            // Same scheme with Double values and double arrays.
                            case DOUBLE:
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim6 = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // These shapes match the dimension list createParameters
                                    // built: the record first, then one Dim per max size.
                                    switch( nbDim6 )
                                    {
                                        case 1:
                                            values[nbParam] = new ArrayDouble.D2( nbRecHint, paramInfo.getMaxSizes( 0 ) );
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayDouble.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayDouble.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayDouble.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayDouble.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayDouble.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // Each value is cast to Double before storing.
                                switch( nbDim6 )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayDouble.D2)netCDFData ).set( nbRecord, i0, (Double)param.getValue( valueIndex ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayDouble.D3)netCDFData ).set( nbRecord, i0, i1, (Double)param.getValue( valueIndex ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayDouble.D4)netCDFData ).set( nbRecord, i0, i1, i2, (Double)param.getValue( valueIndex ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayDouble.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, (Double)param.getValue( valueIndex ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayDouble.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, (Double)param.getValue( valueIndex ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {
                                                                ( (ArrayDouble.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, (Double)param.getValue( valueIndex ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;

                            // Date arrays are stored as doubles of Unix seconds, in the same
                            // shapes as the numeric arrays.
                            case ISO_TIME:
                            case JULIAN_TIME:
                                // Dates non scalaires non gerees en mode amda.
                                if( mAmda )
                                {
                                    // Only scalar dates have a string form in AMDA mode, so a date
                                    // array there stops the conversion.
                                    throw new CDPPConverterException( "error.CDPPConverter.IncompatibleType", paramInfo.valueType );
                                }
                                // On suppose que les tailles de toutes les dimensions
                                // sont identiques pour chaque enregistrements.
                                int nbDim7 = param.getNbDims();
                                // Lecture de la valeur du parametre.
                                // Creation de l'array netCDF si necessaire (premier
                                // enregistrement).
                                if( nbRecord == 0 )
                                {
                                    // Allocated like the double case, because createParameters
                                    // declared non-AMDA times as DOUBLE.
                                    switch( nbDim7 )
                                    {
                                        case 1:
                                            values[nbParam] = new ArrayDouble.D2( nbRecHint, paramInfo.getMaxSizes( 0 ) );
                                            break;

                                        case 2:
                                            values[nbParam] = new ArrayDouble.D3( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ) );
                                            break;

                                        case 3:
                                            values[nbParam] = new ArrayDouble.D4( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ) );
                                            break;

                                        case 4:
                                            values[nbParam] = new ArrayDouble.D5( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ) );
                                            break;

                                        case 5:
                                            values[nbParam] = new ArrayDouble.D6( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ) );
                                            break;

                                        case 6:
                                            values[nbParam] = new ArrayDouble.D7( nbRecHint, paramInfo.getMaxSizes( 0 ), paramInfo.getMaxSizes( 1 ), paramInfo.getMaxSizes( 2 ),
                                                            paramInfo.getMaxSizes( 3 ), paramInfo.getMaxSizes( 4 ), paramInfo.getMaxSizes( 5 ) );
                                            break;
                                    }
                                    netCDFData = values[nbParam];
                                }
                                // Each date goes through CDPPDateConverter.toUnix before storage,
                                // so the array holds seconds, as the scalar case does.
                                switch( nbDim7 )
                                {
                                    case 1:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            ( (ArrayDouble.D2)netCDFData ).set( nbRecord, i0, CDPPDateConverter.toUnix( (CDPPStandardDate)param.getValue( valueIndex ) ) );
                                            valueIndex++;
                                        }
                                        break;

                                    case 2:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                ( (ArrayDouble.D3)netCDFData ).set( nbRecord, i0, i1, CDPPDateConverter.toUnix( (CDPPStandardDate)param.getValue( valueIndex ) ) );
                                                valueIndex++;
                                            }
                                        }
                                        break;

                                    case 3:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    ( (ArrayDouble.D4)netCDFData ).set( nbRecord, i0, i1, i2, CDPPDateConverter.toUnix( (CDPPStandardDate)param.getValue( valueIndex ) ) );
                                                    valueIndex++;
                                                }
                                            }
                                        }
                                        break;

                                    case 4:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        ( (ArrayDouble.D5)netCDFData ).set( nbRecord, i0, i1, i2, i3, CDPPDateConverter.toUnix( (CDPPStandardDate)param.getValue( valueIndex ) ) );
                                                        valueIndex++;
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 5:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            ( (ArrayDouble.D6)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, CDPPDateConverter.toUnix( (CDPPStandardDate)param.getValue( valueIndex ) ) );
                                                            valueIndex++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;

                                    case 6:
                                        valueIndex = 0;
                                        for( int i0 = 0; i0 < param.getSize( 0 ); i0++ )
                                        {
                                            for( int i1 = 0; i1 < param.getSize( 1 ); i1++ )
                                            {
                                                for( int i2 = 0; i2 < param.getSize( 2 ); i2++ )
                                                {
                                                    for( int i3 = 0; i3 < param.getSize( 3 ); i3++ )
                                                    {
                                                        for( int i4 = 0; i4 < param.getSize( 4 ); i4++ )
                                                        {
                                                            for( int i5 = 0; i5 < param.getSize( 5 ); i5++ )
                                                            {
                                                                ( (ArrayDouble.D7)netCDFData ).set( nbRecord, i0, i1, i2, i3, i4, i5, CDPPDateConverter.toUnix( (CDPPStandardDate)param.getValue( valueIndex ) ) );
                                                                valueIndex++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                                break;
                                
                            default:
                                // A non-scalar parameter of any other type stops the conversion.
                                throw new CDPPConverterException( "error.CDPPConverter.IncompatibleType", paramInfo.valueType );
                        }
                    }
                    
                    // Next parameter.
                    nbParam++;
                	}
                 // Next record.
                 record = mDataSet.getNextRecord();
                 // nbRecord is the row for the next record. After the loop it equals the number of
                 // records converted, which is logged at the end.
                 nbRecord++;
	    }
	    // The newline closes the line of progress dots.
	    if( PROGRESSIVE_LOGGER.isInfoEnabled() )
	    {
	    	PROGRESSIVE_LOGGER.info( "\n" );
	    }
	    // Ecriture des Array dans le fichier netCDF.
	    for( int i=0; i<values.length; i++ )
	    {
	        // Each array is written whole, in one call per variable. Null slots are skipped,
	        // covering unselected tails, non-scalar strings and unmatched ranks.
	        if( values[i] != null )
	        {
	        	// In AMDA mode slot 0 holds the offset-0 time strings, and they go to the Time
	        	// variable.
	        	if( mAmda && i == 0 )
	        	{
	        		mNetCDF.write( "Time", values[i] );
	        	}
	        	else if( mAmda )
	        	{
	        		// In AMDA mode, with the time parameter defined first, the variable list opens
	        		// with StartTime, StopTime and Time, so slot i maps to variable i+2. With
	        		// variables [StartTime, StopTime, Time, B, V], slot 1 goes to index 3, which
	        		// is B.
	        		mNetCDF.write( mNetCDF.getVariables().get( i+2 ).getName(), values[i] );
	        	}
	        	else
	        	{
	        		// In the plain layout slot i goes to the i-th variable in definition order.
	        		// With [Epoch, B, V], slot 2 is written to V.
	        		mNetCDF.write( mNetCDF.getVariables().get( i ).getName(), values[i] );
	        	}
	        }
	    }
	    // Ecriture de l'instant de debut et de l'instant de fin dans le cas mode amda.
	    if( mAmda && values[0] != null )
	    {
	    	// In AMDA mode values[0] holds the per-record time strings, so it is read back here as
	    	// an ArrayChar.
	    	ArrayChar arrayChar = (ArrayChar)values[0];
	    	// A single 17-character buffer is reused for both writes. Each setString replaces its
	    	// content before the write that follows it.
	    	ArrayChar.D1 dd = new ArrayChar.D1( 17 );
	        // Le premier.
	        dd.setString( arrayChar.getString( 0 ) );
	        // StartTime is row 0 of the time strings, the first record's date.
	        mNetCDF.write( "StartTime", dd );
	        // Le dernier
	        dd.setString( arrayChar.getString( nbRecHint - 1 ) );
	        // StopTime comes from row nbRecHint - 1, the last row allocated. With 100 records that
	        // is row 99.
	        mNetCDF.write( "StopTime", dd );
	    }
	    if (LOGGER.isInfoEnabled())
	    {
	        // The count is the number of records read, whether or not any parameter was selected.
	        LOGGER.info("Number of treated records = " + nbRecord);
	    }

	}

	/**************************************************************************
	 * Methode permettant de remplacer les caractères spéciaux dans une chaine par "_".
	 * @param	str		chaine a traiter.
	 **************************************************************************/
	private String fixChar( String str )
	{
		// Replaces each of %, \, $, :, +, -, #, @, ., > and < with "_" one for one, so the length
		// is kept: "B-GSE.x" gives "B_GSE_x". A second pass changes nothing, which lets
		// createAttribute apply it to a name already passed through it.
		return str.replaceAll( "[%\\\\$:+\\-#@.><]", "_" );
	}
	

    /***************************************************************************
     * Methode permettant de passer en mode "AMDA".
     ***************************************************************************/
	public static void setAmda()
	{
		// The flag is static, so it affects every converter built afterwards. It must be set
		// before the constructor runs, since dimensions are chosen there.
		mAmda = true;
	}
	
    /***************************************************************************
     * Methode permettant de tester si un element est feuille ou non.
     * @param	node			element a tester.
     * @return	vrai si feuille, sinon faux.
     ***************************************************************************/
	private boolean isTerminal( Node node )
	{
		// An element counts as terminal when none of its child nodes is an Element. Text children,
		// comment children or no children at all all give true.
		NodeList children = node.getChildNodes();
	    for( int i=0; i<children.getLength(); i++)
	    {
	    	if( children.item( i ) instanceof Element )
	    	{
	    		// The first element child found is enough to answer false.
	    		return false;
	    	}
	    }
	    return true;
 	}
	
	/***************************************************************************
	 * Classe contenant la version de l'API.
	 **************************************************************************/
	private final static class Version
	{
		/**
		 * These three constants make up the converter version. getVersion joins them with dots
		 * into "1.3.0", which -v prints.
		 */
		private final static int MAJOR = 1;
		private final static int MINOR = 3;
		private final static int BUILD = 0;
		private static String getVersion()
		{
			return new String( MAJOR + "." + MINOR + "." + BUILD );
		}
	}

}
