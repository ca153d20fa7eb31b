/*
 * Builds and edits one metadata entry, either a PARAM_METADATA element inside a parameters group
 * or a CONSTANT_METADATA element placed ahead of the groups, in the DOM document owned by a
 * CDPPMetaDataManager. The constructors reject an id already used as a PARAMETER_ID or
 * CONSTANT_ID, create the entry node with its id child, and then create its syntax block. Most
 * setters go through a find-or-create helper for the block they write into (syntax,
 * interpretation, characterisation, graphic, filiation, imported metadata). They then replace,
 * insert or remove one text-valued child through replaceItem or replaceItemBefore. Many setters
 * first look for sibling tags that must come later and insert before the first one found, which
 * keeps a fixed child order inside each block. The constant flag, fixed by whichever constructor
 * ran, decides tag names and which setters throw CDPPException.
 */
package metaData;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;

import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

import metaData.enums.CDPPCompoundTypeEnum;
import metaData.enums.CDPPCoordinateSystemTypeEnum;
import metaData.enums.CDPPDisplayTypeEnum;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPFluctuationsTypeEnum;
import metaData.enums.CDPPFrameOriginTypeEnum;
import metaData.enums.CDPPFrameVelocityTypeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one DOM metadata node and edits it in place, so every change is made directly in the
 * manager's shared document. Instances are created only through the protected constructors, which
 * add the node to the document as a side effect.
 */
public class CDPPParameter {
	/**
	 * Supplies the document and the getElement, getElements and getFirstElement lookups. Every
	 * find-or-create step relies on getElements throwing CDPPNotFoundException to mean that the
	 * tag is absent.
	 */
	private CDPPMetaDataManager mdm = null;
	/**
	 * Factory for every new element; it must be the document that owns nodeParam, because DOM
	 * refuses to insert nodes created by another document.
	 */
	private Document doc = null;
	/**
	 * The PARAM_METADATA or CONSTANT_METADATA element, which is the root of every block lookup and
	 * insertion in this class.
	 */
	private Node nodeParam = null;
	/**
	 * Set only by the constructors. It selects CONSTANT_* or PARAMETER_* tag names and decides
	 * which setters are refused.
	 */
	private Boolean constant = false;
	/**
	 * Assigned only by the parameter constructor, so it stays null for constants.
	 */
	private String groupId = null;
	private String id = null;
	/**
	 * Stays null until setValueType succeeds. addConstantItem compares each item's type with it,
	 * so setValueType has to run before any constant item is added.
	 */
	private CDPPValueTypeEnum valueType = null;
	
	/**
	 * Delegates with no group, so the stored group id becomes "DEFAULT".
	 */
	protected CDPPParameter(CDPPMetaDataManager mdm, String parameterId) throws CDPPException {
		this(mdm, null, parameterId);
	}
	
	/**
	 * Parameter constructor. It checks the id against both id tags, appends a PARAM_METADATA to
	 * the group node returned by the manager, and writes PARAMETER_ID as its first child.
	 */
	protected CDPPParameter(CDPPMetaDataManager mdm, String groupId, String parameterId) throws CDPPException {
		// Protected constructor for parameters
		
		this.mdm = mdm;
		this.id = parameterId;
		// Only the stored field is normalised here. The raw argument, possibly null or empty, is
		// what setParametersGroup receives below.
		this.groupId = (groupId==null || groupId.length()==0)? "DEFAULT" : groupId;
		
		// The document is needed before any createElement call below.
		doc = mdm.getDocument();
		
		constant = false;
				
		// Check that the parameter and constant ids do not exists
		Element rootElement = doc.getDocumentElement();
		// A match makes getElement return normally, so control falls through to the DuplicateKey
		// throw. Absence is signalled by CDPPNotFoundException, which is swallowed so that
		// construction continues.
		try {
			mdm.getElement(rootElement, "PARAMETER_ID", parameterId);
			throw new CDPPException("error.CDPP.DuplicateKey", parameterId);
		} catch(CDPPNotFoundException e) { /* continue */ }
		// Constant ids are checked too, so parameters and constants share one id namespace. A
		// parameter "B" is refused if a constant "B" already exists.
		try {
			mdm.getElement(rootElement, "CONSTANT_ID", parameterId);
			throw new CDPPException("error.CDPP.DuplicateKey", parameterId);
		} catch(CDPPNotFoundException e) { /* continue */ }

		// Create the parameter metadata
		Element paramElement = doc.createElement("PARAM_METADATA");
		// The new entry is appended at the end of the group node, so entries in a group keep their
		// creation order.
		nodeParam = mdm.setParametersGroup(groupId).appendChild(paramElement);
		Element paramIdElement = doc.createElement("PARAMETER_ID");
		paramIdElement.setTextContent(parameterId);
		// PARAMETER_ID is added before the syntax block is created, so the id stays the first
		// child and PARAMETER_SYNTAX follows it.
		nodeParam.appendChild(paramIdElement);

		// Create the syntax bloc
		setSyntax();
	}

	/**
	 * Constant constructor. It runs the same two duplicate checks in the opposite order, then
	 * places a CONSTANT_METADATA ahead of the parameter groups.
	 */
	protected CDPPParameter(CDPPMetaDataManager mdm, String constantId, Boolean isConstant) throws CDPPException {
		// Protected constructor for constants
		
		this.mdm = mdm;
		this.id = constantId;
				
		doc = mdm.getDocument();
		
		// Marks the instance as a constant, so setSyntax below creates CONSTANT_SYNTAX and not
		// PARAMETER_SYNTAX.
		constant = true;
				
		// Check that the parameter and constant ids do not exists
		Element rootElement = doc.getDocumentElement();
		// Same duplicate test as for parameters: a found id falls through to the throw, and
		// CDPPNotFoundException means the id is free.
		try {
			mdm.getElement(rootElement, "CONSTANT_ID", constantId);
			throw new CDPPException("error.CDPP.DuplicateKey", constantId);
		} catch(CDPPNotFoundException e) { /* continue */ }
		try {
			mdm.getElement(rootElement, "PARAMETER_ID", constantId);
			throw new CDPPException("error.CDPP.DuplicateKey", constantId);
		} catch(CDPPNotFoundException e) { /* continue */ }
		
		// getElementsByTagName searches the whole document in document order. The new constant
		// goes just before the first PARAMETERS_GROUP found, or at the end of the root when there
		// is none, so constants precede every group.
		Element paramElement = doc.createElement("CONSTANT_METADATA");
		// Add to the head of the parameters groups
		NodeList nodeList = doc.getElementsByTagName("PARAMETERS_GROUP");
		if(nodeList.getLength() == 0) nodeParam = doc.getDocumentElement().appendChild(paramElement);
		else nodeParam = doc.getDocumentElement().insertBefore(paramElement, nodeList.item(0));
		// CONSTANT_ID is written first, so it precedes CONSTANT_SYNTAX, which the setters below
		// use as the anchor for ordered inserts.
		Element paramIdElement = doc.createElement("CONSTANT_ID");
		paramIdElement.setTextContent(constantId);
		nodeParam.appendChild(paramIdElement);

		// Create the syntax bloc
		setSyntax();
	}
	
    public final Document getDocument() {
        return doc;
    }

	/**
	 * Rebinds both the manager and the document, but leaves nodeParam as it is. A node from
	 * another document has to be supplied through setNodeMetaData before any setter inserts new
	 * elements.
	 */
	public final void setMetaDataManager(CDPPMetaDataManager mdm) {
		this.mdm = mdm;
		this.doc = mdm.getDocument();
	}
	
	public final CDPPMetaDataManager getMetaDataManager() {
		return mdm;
	}

	/**
	 * Replaces the node that every setter edits. It does not change id, groupId, constant or
	 * valueType, so the new node should match them.
	 */
	public final void setNodeMetaData(Node metaData) {
		this.nodeParam = metaData;
	}
	
	public final Node getNodeMetaData() {
		return nodeParam;
	}
	
	/**
	 * Detaches the node from its parent. The object keeps its reference, so later setters would
	 * edit a node that is no longer in the document.
	 */
	public final void remove() { nodeParam.getParentNode().removeChild(nodeParam); }
	
	public final Boolean isConstant() { return constant; }
    
    public final String getId() { return id; }
    
    public final String getGroupId() { return groupId; }
    
    /**
     * Null until setValueType has completed; other setters do not assign it.
     */
    public final CDPPValueTypeEnum getValueType() { return valueType; }
	
	/**
	 * Sets a single child tag under parent. A null or empty value removes the first child with
	 * that tag, if one exists. Any other value replaces that child in place, or is appended at the
	 * end when none exists. Any exception, including a DOM error for an invalid tag name or a
	 * ClassCastException when parent is not an Element, is rethrown as BlocCreationError naming
	 * the tag. Calling replaceItem(syntax, "FILLVAL", "-1") twice leaves exactly one FILLVAL.
	 */
	private void replaceItem(Node parent, String tag, String value) throws CDPPException {
		Element element = null;
		Node child = null;
		try {
			// Empty counts the same as null, so callers pass "" to clear a tag.
			if(value == null || value.length() == 0) {
				// Remove the existing element
				try { child = mdm.getElements((Element)parent, tag).item(0); parent.removeChild(child); } catch(CDPPNotFoundException e) { /* continue */ }
			}
			else {
				// The new element is built before the lookup, because both branches insert it.
				element = doc.createElement(tag);
				element.setTextContent(value);
				try {
					child = mdm.getElements((Element)parent, tag).item(0);
					// replaceChild keeps the old element's position, so an existing tag never
					// moves.
					parent.replaceChild(element, child);
				} catch(CDPPNotFoundException e) { parent.appendChild(element); }
			}
        } catch(Exception e) {
            throw new CDPPException(e, "error.CDPP.BlocCreationError", tag);
        }
	}
	
	/**
	 * Like replaceItem, except that a missing tag is inserted before oldChild, or appended when
	 * oldChild is null. An existing tag is replaced where it already sits. Only
	 * CDPPNotFoundException is handled here, so DOM or cast errors reach the caller unwrapped.
	 */
	private void replaceItemBefore(Node parent, Node oldChild, String tag, String value) {
		Element element = null;
		Node child = null;
		// A null or empty value removes the tag, matching replaceItem, so the ordered setters can
		// also clear their tags.
		if(value == null || value.length() == 0) {
			// Remove the existing element
			try { child = mdm.getElements((Element)parent, tag).item(0); parent.removeChild(child); } catch(CDPPNotFoundException e) { /* continue */ }
		}
		else {
			element = doc.createElement(tag);
			element.setTextContent(value);
			try {
				child = mdm.getElements((Element)parent, tag).item(0);
				parent.replaceChild(element, child);
			}
			catch(CDPPNotFoundException e) {
				// oldChild is the first later-ordered sibling the caller found. If none exists,
				// the new tag goes last.
				if(oldChild == null) parent.appendChild(element);
				else                 parent.insertBefore(element, oldChild);			
				}
		}
	}
		
	/**
	 * Finds or creates the syntax block and returns it. It is idempotent: after the first call it
	 * only looks the block up, so setters can call it every time without making duplicates.
	 */
	private Node setSyntax() throws CDPPException {
		Node rv = null;
        NodeList nodeList = null;
        try {
            if(constant) nodeList = mdm.getElements((Element)nodeParam, "CONSTANT_SYNTAX");
            else         nodeList = mdm.getElements((Element)nodeParam, "PARAMETER_SYNTAX");
            rv = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
			Element syntaxElement = null;
			if(constant) syntaxElement = doc.createElement("CONSTANT_SYNTAX");
			else         syntaxElement = doc.createElement("PARAMETER_SYNTAX");
            rv = nodeParam.appendChild(syntaxElement);            
        }
        // The exception is reached only if a lookup succeeded but item(0) gave null.
        if(rv == null) throw new CDPPException("error.CDPP.BlocCreationError", "SYNTAX");
        else return rv;        
	}

	
	
	
	/********************/
	/* Parameter syntax */
	/********************/
	public final void setValueType(CDPPValueTypeEnum vt, int stringLength, CDPPDateTypeEnum dt) throws CDPPException {
		// Rewrites VALUE_TYPE as a new element that holds one child encoding the type. INT_16
		// gives VALUE_TYPE containing INTEGER with text "16", and DOUBLE gives REAL with text
		// "DOUBLE". stringLength is read only for CHAR and dt only for the two time types.
		Element element = null;
		Node child = null;
		
		Node syntaxElement = setSyntax();
		
		// The old VALUE_TYPE is swapped for an empty one before the switch. An unsupported or null
		// vt therefore leaves an empty VALUE_TYPE, and the valueType field keeps its previous
		// value.
		Node valueTypeElement = doc.createElement("VALUE_TYPE");
		try {
			child = mdm.getElements((Element)syntaxElement, "VALUE_TYPE").item(0);
			syntaxElement.replaceChild(valueTypeElement, child);
		} catch(CDPPNotFoundException e) { syntaxElement.appendChild(valueTypeElement); }

		// A null vt makes the enum switch throw NullPointerException.
		switch(vt) {
			case CHAR: {
				element = doc.createElement("CHAR");
				// CHAR stores the declared length as text: a length of 32 gives CHAR "32".
				element.setTextContent(String.valueOf(stringLength));
			} break;
			case INT_8: {
				element = doc.createElement("INTEGER");
				element.setTextContent("8");
			} break;
			case INT_16: {
				element = doc.createElement("INTEGER");
				element.setTextContent("16");
			} break;
			case INT_32: {
				element = doc.createElement("INTEGER");
				element.setTextContent("32");
			} break;
			case INT_64: {
				element = doc.createElement("INTEGER");
				element.setTextContent("64");
			} break;
			case FLOAT: {
				element = doc.createElement("REAL");
				element.setTextContent("FLOAT");
			} break;
			case DOUBLE: {
				element = doc.createElement("REAL");
				element.setTextContent("DOUBLE");
			} break;
			case ISO_TIME:
			case JULIAN_TIME: {
				element = doc.createElement(vt == CDPPValueTypeEnum.ISO_TIME ? "ISO_TIME" : "JULIAN50_TIME");
				// A null dt makes this inner switch throw NullPointerException. Any precision
				// other than MICRO, NANO or PICO is written as MILLI.
				switch(dt) {
					case MICRO: element.setTextContent("MICRO"); break;
					case NANO: element.setTextContent("NANO"); break;
					case PICO: element.setTextContent("PICO"); break;
					default:   element.setTextContent("MILLI"); break;
				}
			} break;
			default: throw new CDPPException("error.CDPP.InvalidType");
		}
		valueTypeElement.appendChild(element);
        // The field is updated only after the XML is complete, which keeps it in step with
        // VALUE_TYPE whenever no exception occurred.
        this.valueType = vt;
	}


	/**
	 * Parameters only. It rebuilds SIZES from scratch, one child per dimension in array order. A
	 * CDPPParameter entry becomes VARIABLE_DIMENSION holding its id, and anything else is cast to
	 * Integer and becomes FIXED_DIMENSION. The array {3, p}, with p's id "n", gives
	 * FIXED_DIMENSION "3" then VARIABLE_DIMENSION "n".
	 */
	public final void setDimension(CDPPDimension dimensions) throws CDPPException {
        Element element = null;
  		Node child = null;

        if(constant) throw new CDPPException("error.CDPP.InvalidConstantBloc", "DIMENSION");

		Node syntaxElement = setSyntax();
		
		// The old SIZES is replaced before the loop runs. A failure part-way through leaves a
		// SIZES holding only the entries already appended.
		Node sizesElement = doc.createElement("SIZES");
		try {
			child = mdm.getElements((Element)syntaxElement, "SIZES").item(0);
			syntaxElement.replaceChild(sizesElement, child);
		} catch(CDPPNotFoundException e) { syntaxElement.appendChild(sizesElement); }

        Object[] dimensionsList = dimensions.getDimensions();
        for(int i=0 ; i<dimensionsList.length ; i++) {
            if(dimensionsList[i] instanceof CDPPParameter) {
                element = doc.createElement("VARIABLE_DIMENSION");
                String paramId = ((CDPPParameter)dimensionsList[i]).getId();
                // The referenced id must already exist as a parameter or a constant, so the
                // variable dimension has to be created before it is named here.
                element.setTextContent(paramId);
                // Check that the parameter exists
				try { mdm.getElement("PARAMETER_ID", paramId); }
                catch(CDPPNotFoundException e) {
    				try { mdm.getElement("CONSTANT_ID", paramId); }
                    catch(CDPPNotFoundException e2) { throw new CDPPException("error.CDPPMissingMetaDataParameter", paramId); }
                }
            }
            else {
                element = doc.createElement("FIXED_DIMENSION");
                // An entry that is not an Integer throws ClassCastException here.
                element.setTextContent(String.valueOf(((Integer)dimensionsList[i]).intValue()));
            }
            sizesElement.appendChild(element);
        }
	}
	

	/**
	 * A null digits removes SIGNIFICANT_DIGITS.
	 */
	public final void setSignificantDigits(Integer digits) throws CDPPException {
		// A non-null Integer is stored in decimal, so 5 gives "5". Constants accept this too,
		// because setSyntax picks the right block.
		replaceItem(setSyntax(), "SIGNIFICANT_DIGITS", digits == null ? null : String.valueOf(digits));
	}


	public final void setFillval(String fillval) throws CDPPException {
		// FILLVAL exists only for parameters. A null or empty fillval removes the tag.
		if(constant) throw new CDPPException("error.CDPP.InvalidConstantBloc", "FILLVAL");
		
		replaceItem(setSyntax(), "FILLVAL", fillval);
	}

	
	/************************/
	/* Parameter syntax end */
	/************************/


	
	/*****************************/
	/* Parameter interpretations */
	/*****************************/
	
	public final void setUnits(String units) throws CDPPException {		
		// Constants keep UNITS in CONSTANT_SYNTAX and parameters keep it in
		// PARAMETER_INTERPRETATION, so the constant test has to come before the interpretation
		// helper, which refuses constants.
		Node parent = null;
        if(constant) parent = setSyntax();
        else         parent = setInterpretation();
		// Null or empty becomes "Unitless", so this setter always leaves a UNITS tag.
		if(units == null || units.length() == 0) units = "Unitless";
		replaceItem(parent, "UNITS", units);
	}
	
	public final void setSiConversion(double conversion) throws CDPPException {
		Node parent = null;
		if(constant) parent = setSyntax();
		else         parent = setInterpretation();
		// The value is always written, never removed. String.valueOf gives Java's double text, so
		// 1e-9 becomes "1.0E-9" and 1000 becomes "1000.0".
		replaceItem(parent, "SI_CONVERSION", String.valueOf(conversion));
	}

	public final void setFiliation(String mission, String observatory, String experiment, String instrument) throws CDPPException {
		// Finds or creates the filiation block, then sets its four tags, where null or empty
		// removes a tag.
		Node filiationParent = null;
        try {
            NodeList nodeList = null;
            if(constant) nodeList = mdm.getElements((Element)nodeParam, "CONSTANT_FILIATION");
            else         nodeList = mdm.getElements((Element)nodeParam, "PARAMETER_FILIATION");
            filiationParent = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            Element filiationElement = null;
            if(constant) {
                filiationElement = doc.createElement("CONSTANT_FILIATION");

                Node firstElement = null;
                // A new CONSTANT_FILIATION goes before the first CONSTANT_ITEM, or failing that
                // before IMPORTED_METADATA, so it stays ahead of items and imports. If neither
                // exists, firstElement stays null and insertBefore appends.
                try { firstElement = mdm.getFirstElement((Element)nodeParam, "CONSTANT_ITEM"); }
                catch(CDPPNotFoundException e2) {
                    try { firstElement = mdm.getFirstElement((Element)nodeParam, "IMPORTED_METADATA"); }
                    catch(CDPPNotFoundException e3) { /* continue */}
                }
                filiationParent = nodeParam.insertBefore(filiationElement, firstElement);
            }
            else {
                // For parameters the block is simply appended at the end of the entry.
                filiationElement = doc.createElement("PARAMETER_FILIATION");
                filiationParent = nodeParam.appendChild(filiationElement);
            }
        }
		// The four replaceItem calls run in this order, so freshly created tags appear as mission,
		// observatory, experiment, instrument.
		replaceItem(filiationParent, "PARENT_MISSION", mission);
		replaceItem(filiationParent, "PARENT_OBSERVATORY", observatory);
		replaceItem(filiationParent, "PARENT_EXPERIMENT", experiment);
		replaceItem(filiationParent, "PARENT_INSTRUMENT", instrument);
	}

	
	/***********************************/
	/* Parameter interpretations: next */
	/***********************************/
	private Node setInterpretation() throws CDPPException {
		// Private find-or-create for PARAMETER_INTERPRETATION. It throws for constants, which
		// protects every interpretation setter that calls it first.
		if(constant) throw new CDPPException("error.CDPP.InvalidConstantBloc", "INTERPRETATION");
		
		Node rv = null;
        try {
            NodeList nodeList = mdm.getElements((Element)nodeParam, "PARAMETER_INTERPRETATION");
            rv = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            Element interpretationElement = doc.createElement("PARAMETER_INTERPRETATION");
            rv = nodeParam.appendChild(interpretationElement);
        }
        if(rv == null) throw new CDPPException("error.CDPP.BlocCreationError", "INTERPRETATION");
        else           return rv;
	}

	/**
	 * Sets units, then the SI conversion. Both delegates branch on the constant flag, so this
	 * overload also works for constants and writes into CONSTANT_SYNTAX.
	 */
	public final void setInterpretation(String units, double siConversion) throws CDPPException {
		setUnits(units);
		setSiConversion(siConversion);
	}
	
	
	public final void setTensorOrder(CDPPTensorTypeEnum tensor, CDPPCoordinateSystemTypeEnum coordinate, CDPPRepresentationTypeEnum representation) throws CDPPException {
		// With this overload FRAME_ORIGIN and FRAME_VELOCITY receive null, so any existing frame
		// tags are removed.
		setTensorOrder(tensor, coordinate, representation, null, null);
	}

	public final void setTensorOrder(CDPPTensorTypeEnum tensor, CDPPCoordinateSystemTypeEnum coordinate, CDPPRepresentationTypeEnum representation,
							   CDPPFrameOriginTypeEnum origin, CDPPFrameVelocityTypeEnum velocity) throws CDPPException {
		// The interpretation lookup runs first, so a constant is refused before any element is
		// created.
		Node parent = setInterpretation();
		Node order = null;
		try {
            NodeList nodeList = mdm.getElements((Element)nodeParam, "TENSOR_ORDER");
            order = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            // A missing TENSOR_ORDER is appended to the interpretation block.
            order = parent.appendChild(doc.createElement("TENSOR_ORDER"));
        }
        
		// A null argument removes its tag. The enum names are uppercased, except the tensor value,
		// which is written exactly as its toString gives it.
		replaceItem(order, "TENSOR_ORDER_VALUE", (tensor != null)?tensor.toString() : null);
		replaceItem(order, "COORDINATE_SYSTEM", (coordinate != null)?coordinate.toString().toUpperCase() : null);
		replaceItem(order, "REPRESENTATION", (representation != null)?representation.toString().toUpperCase() : null);
		replaceItem(order, "FRAME_ORIGIN", (origin != null)?origin.toString().toUpperCase() : null);
		replaceItem(order, "FRAME_VELOCITY", (velocity != null)?velocity.toString().toUpperCase() : null);
	}
	
	public final void setDependI(String dependIId) throws CDPPException {
		// DEPEND_I is always added and never replaced, so each call with a non-null id adds one
		// more DEPEND_I. A null id adds nothing, though the interpretation block is still created.
		Node interpretationParent = setInterpretation();
		Element dependIElement = null;
		Node dependIParent = null;
        NodeList nodeList = null;
		
		// The DEPEND_I must be set before ERROR_MINUS, ERROR_PLUS, DELTA_PLUS and DELTA_MINUS
		// Find in wich order they appear
		try { 
            // The lookups run in the order ERROR_PLUS, ERROR_MINUS, DELTA_PLUS, DELTA_MINUS. The
            // first tag found becomes the insertion point, so DEPEND_I lands before every error
            // and delta tag that the other setters keep in that order.
            nodeList = mdm.getElements((Element)interpretationParent, "ERROR_PLUS");
            dependIParent = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            try {
                nodeList = mdm.getElements((Element)interpretationParent, "ERROR_MINUS");
                dependIParent = nodeList.item(0);
            } catch(CDPPNotFoundException e1) {
                try {
                    nodeList = mdm.getElements((Element)interpretationParent, "DELTA_PLUS");
                    dependIParent = nodeList.item(0);
                } catch(CDPPNotFoundException e2) {
                    try {
                        nodeList = mdm.getElements((Element)interpretationParent, "DELTA_MINUS");
                        dependIParent = nodeList.item(0);
                    } catch(CDPPNotFoundException e3) {
                        // Nothing was set in the interpretation so no care about the order
                        if(dependIId != null) {
                            dependIElement = doc.createElement("DEPEND_I");
                            dependIElement.setTextContent(dependIId);
                            interpretationParent.appendChild(dependIElement);
                        }
                        // Returns early, so the insertBefore below runs only when an anchor tag
                        // was found.
                        return;
                    }
                }
            }
		}
		if(dependIId != null) {
			dependIElement = doc.createElement("DEPEND_I");
			dependIElement.setTextContent(dependIId);
			// dependIParent is the following sibling, not a parent: the new element is placed just
			// ahead of it.
			interpretationParent.insertBefore(dependIElement, dependIParent);
		}
	}
	
	public final void setDependI(CDPPParameter dependI) throws CDPPException {
		// A null parameter is skipped without creating the interpretation block.
		if(dependI != null) setDependI(dependI.getId());
	}

	public final void setDependI(CDPPParameter[] dependI) throws CDPPException {
		// Each call inserts before the same anchor, or appends, so the DEPEND_I elements keep
		// array order. For {a, b} the result is DEPEND_I "a" then DEPEND_I "b".
		for(int i=0 ; i<dependI.length ; i++)
    		setDependI(dependI[i].getId());
	}
	
	
	
	/**
	 * Writes ERROR_PLUS just ahead of the first ERROR_MINUS, DELTA_PLUS or DELTA_MINUS found. An
	 * existing ERROR_PLUS is replaced in place. The public overloads pass "" to clear it, which
	 * replaceItemBefore turns into a removal.
	 */
	private void setErrorPlusCtrl(String value) throws CDPPException {
		Node nextChild = null;
        NodeList nodeList = null;
		Node interpretation = setInterpretation();
		
		// The ERROR_PLUS must be set before ERROR_MINUS, DELTA_PLUS and DELTA_MINUS
		try { 
            nodeList = mdm.getElements((Element)interpretation, "ERROR_MINUS");
            nextChild = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            try {
                nodeList = mdm.getElements((Element)interpretation, "DELTA_PLUS");
                nextChild = nodeList.item(0);
            } catch(CDPPNotFoundException e1) {
                try {
                    nodeList = mdm.getElements((Element)interpretation, "DELTA_MINUS");
                    nextChild = nodeList.item(0);
                } catch(CDPPNotFoundException e2) { /* continue */ }
            }
		}
		// With no later tag present, nextChild stays null and ERROR_PLUS is appended.
		replaceItemBefore(interpretation, nextChild, "ERROR_PLUS", String.valueOf(value));
	}

	public final void setErrorPlus(String value) throws CDPPException { setErrorPlus(value, null); }

	/**
	 * Null or empty clears the tag. Otherwise the value is split, using the separator as a regular
	 * expression or the default SEPARATOR pattern. Several tokens, or one token that matches the
	 * FLOAT pattern, are parsed as floats. A single non-numeric token is stored as a reference to
	 * another parameter id. Any failure is rethrown as InvalidValues, for example a
	 * NumberFormatException or a reference to this parameter's own id, compared
	 * case-insensitively. "0.1,0.2" with separator "," is stored as "0.1;0.2".
	 */
	public final void setErrorPlus(String value, String separator) throws CDPPException {
		if(value == null || value.length() == 0)  { setErrorPlus((float[])null); return; }
		
		try {
			String[] tab = null;
			if(separator != null) tab = value.split(separator);
            else                  tab = CDPPPatterns.SEPARATOR.split(value);
			// With more than one token every token must parse as a float: "0.1,abc" fails, and a
			// reference id is recognised only as a single token.
			if(tab.length != 1 || CDPPPatterns.FLOAT.matches(tab[0]))  {
				float[] values = new float[tab.length];
				for(int i=0 ; i<tab.length ; i++)
					values[i] = Float.valueOf(tab[i]).floatValue();
				setErrorPlus(values);
			}
			// The parameter is a link to another
			else {
				if(tab[0].equalsIgnoreCase(getId())) throw new CDPPException("error.CDPP.HimselfRef", getId());
				setErrorPlusCtrl(tab[0]);
			}
			return;
		} catch(Exception e) { throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(), value); }			
	}

	/**
	 * Joins the values with ";" using float text, so {0.5f, 2f} gives "0.5;2.0". Null or empty
	 * gives "", which removes ERROR_PLUS.
	 */
	public final void setErrorPlus(float[] values) throws CDPPException {
		StringBuffer errorPlus = new StringBuffer(500);
		if(values == null || values.length == 0) { }
		else { 
            errorPlus.append(String.valueOf(values[0]));
		    for(int i=1 ; i<values.length ; i++) errorPlus.append(";").append(String.valueOf(values[i]));
		}
		setErrorPlusCtrl(errorPlus.toString());
	}



	/**
	 * Same scheme as ERROR_PLUS, one position later: the anchor is DELTA_PLUS, then DELTA_MINUS,
	 * and otherwise the tag is appended.
	 */
	private void setErrorMinusCtrl(String value) throws CDPPException {
		Node nextChild = null;
        NodeList nodeList = null;
		Node interpretation = setInterpretation();
		
		// The ERROR_MINUS must be set before DELTA_PLUS and DELTA_MINUS
		try { 
            nodeList = mdm.getElements((Element)interpretation, "DELTA_PLUS");
            nextChild = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            try {
                nodeList = mdm.getElements((Element)interpretation, "DELTA_MINUS");
                nextChild = nodeList.item(0);
            } catch(CDPPNotFoundException e1) { /* continue */ }
		}
		replaceItemBefore(interpretation, nextChild, "ERROR_MINUS", String.valueOf(value));
	}
	
	public final void setErrorMinus(String value) throws CDPPException { setErrorMinus(value, null); }

	/**
	 * Parses like setErrorPlus(String, String): null or empty clears, several tokens or one FLOAT
	 * token give numbers, and one other token is a reference that may not be this id.
	 */
	public final void setErrorMinus(String value, String separator) throws CDPPException {
		if(value == null || value.length() == 0)  { setErrorMinus((float[])null); return; }
		
		try {
			String[] tab = null;
			if(separator != null) tab = value.split(separator);
            else                  tab = CDPPPatterns.SEPARATOR.split(value);
			if(tab.length != 1 || CDPPPatterns.FLOAT.matches(tab[0]))  {
				float[] values = new float[tab.length];
				for(int i=0 ; i<tab.length ; i++)
					values[i] = Float.valueOf(tab[i]).floatValue();
				setErrorMinus(values);
			}
			// The parameter is a link to another
			else {
				if(tab[0].equalsIgnoreCase(getId())) throw new CDPPException("error.CDPP.HimselfRef", getId());
				setErrorMinusCtrl(tab[0]);
			}
			return;
		} catch(Exception e) { throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(), value); }			
	}

	/**
	 * {1f, 3f} is stored as "1.0;3.0". Null or empty removes ERROR_MINUS.
	 */
	public final void setErrorMinus(float[] values) throws CDPPException {
		StringBuffer errorMinus = new StringBuffer(500);
		if(values == null || values.length == 0) { }
		else { 
            errorMinus.append(String.valueOf(values[0]));
		    for(int i=1 ; i<values.length ; i++) errorMinus.append(";").append(String.valueOf(values[i]));
		}
		setErrorMinusCtrl(errorMinus.toString());
	}
	
	

	/**
	 * DELTA_PLUS only has to precede DELTA_MINUS. With no DELTA_MINUS it is appended, after any
	 * error tags already present.
	 */
	private void setDeltaPlusCtrl(String value) throws CDPPException {
		Node nextChild = null;
        NodeList nodeList = null;
		Node interpretation = setInterpretation();

		// The DELTA_PLUS must be set before DELTA_MINUS
		try {
            nodeList = mdm.getElements((Element)interpretation, "DELTA_MINUS");
            nextChild = nodeList.item(0);
        } catch(CDPPNotFoundException e) { }
		replaceItemBefore(interpretation, nextChild, "DELTA_PLUS", String.valueOf(value));
	}

	public final void setDeltaPlus(String value) throws CDPPException { setDeltaPlus(value, null); }

	/**
	 * Same parsing rules as the other error and delta setters; its failures are reported as
	 * InvalidValues.
	 */
	public final void setDeltaPlus(String value, String separator) throws CDPPException {
		if(value == null || value.length() == 0)  { setDeltaPlus((float[])null); return; }
		
		try {
			String[] tab = null;
			if(separator != null) tab = value.split(separator);
            else                  tab = CDPPPatterns.SEPARATOR.split(value);
			if(tab.length != 1 || CDPPPatterns.FLOAT.matches(tab[0]))  {
				float[] values = new float[tab.length];
				for(int i=0 ; i<tab.length ; i++)
					values[i] = Float.valueOf(tab[i]).floatValue();
				setDeltaPlus(values);
			}
			// The parameter is a link to another
			else {
				if(tab[0].equalsIgnoreCase(getId())) throw new CDPPException("error.CDPP.HimselfRef", getId());
				setDeltaPlusCtrl(tab[0]);
			}
			return;
		} catch(Exception e) { throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(), value); }			
	}

	/**
	 * Joins the values with ";", so {0.25f} gives "0.25". An empty array removes DELTA_PLUS.
	 */
	public final void setDeltaPlus(float[] values) throws CDPPException {
		StringBuffer deltaPlus = new StringBuffer(500);
		if(values == null || values.length == 0) { }
		else { 
            deltaPlus.append(String.valueOf(values[0]));
		    for(int i=1 ; i<values.length ; i++) deltaPlus.append(";").append(String.valueOf(values[i]));
		}
		setDeltaPlusCtrl(deltaPlus.toString());
	}

	
	/**
	 * DELTA_MINUS is last in the ordered group, so the plain replaceItem, which appends when
	 * absent, keeps the order. Its DOM failures are wrapped as BlocCreationError, unlike the other
	 * three.
	 */
	private void setDeltaMinusCtrl(String value) throws CDPPException {
		replaceItem(setInterpretation(), "DELTA_MINUS", value);
	}

	public final void setDeltaMinus(String value) throws CDPPException { setDeltaMinus(value, null); }

	/**
	 * Parsed like the other three. A single id token different from this id is stored as a
	 * reference.
	 */
	public final void setDeltaMinus(String value, String separator) throws CDPPException {
		if(value == null || value.length() == 0)  { setDeltaMinus((float[])null); return; }
		
		try {
			String[] tab = null;
			if(separator != null) tab = value.split(separator);
            else                  tab = CDPPPatterns.SEPARATOR.split(value);
			if(tab.length != 1 || CDPPPatterns.FLOAT.matches(tab[0]))  {
				float[] values = new float[tab.length];
				for(int i=0 ; i<tab.length ; i++)
					values[i] = Float.valueOf(tab[i]).floatValue();
				setDeltaMinus(values);
			}
			// The parameter is a link to another
			else {
				if(tab[0].equalsIgnoreCase(getId())) throw new CDPPException("error.CDPP.HimselfRef", getId());
				setDeltaMinusCtrl(tab[0]);
			}
			return;
		} catch(Exception e) { throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(), value); }			
	}

	/**
	 * Joins the values with ";". Null or empty removes DELTA_MINUS.
	 */
	public final void setDeltaMinus(float[] values) throws CDPPException {
		StringBuffer deltaMinus = new StringBuffer(500);
		if(values == null || values.length == 0) { }
		else { 
            deltaMinus.append(String.valueOf(values[0]));
		    for(int i=1 ; i<values.length ; i++) deltaMinus.append(";").append(String.valueOf(values[i]));
		}
		setDeltaMinusCtrl(deltaMinus.toString());
	}

	
	
	/**********************************/
	/* Parameter interpretations: end */
	/**********************************/
	
	
	
	
	/**************************************/
	/* Parameter characterisations        */
	/**************************************/
	
	private Node setCharacterisation() throws CDPPException {
		// Private find-or-create for PARAMETER_CHARACTERISATION, appended at the end of the entry
		// when absent. It refuses constants before touching the tree.
		if(constant) throw new CDPPException("error.CDPP.InvalidConstantBloc", "CHARACTERISATION");

		Node rv = null;
        try {
            NodeList nodeList = mdm.getElements((Element)nodeParam, "PARAMETER_CHARACTERISATION");
            rv = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            Element characterisationElement = doc.createElement("PARAMETER_CHARACTERISATION");
            rv = nodeParam.appendChild(characterisationElement);
        }
        if(rv == null) throw new CDPPException("error.CDPP.BlocCreationError", "CHARACTERISATION");
        else      return rv;
	}
	
	/**
	 * Writes the short description and the uppercased type name. A null type or an empty
	 * description removes the matching tag.
	 */
	public final void setCharacterisation(String shortDescription, CDPPParameterTypeEnum type) throws CDPPException {
		Node parent = setCharacterisation();
		// Short description
		replaceItem(parent, "PARAMETER_SHORT_DESCRIPTION", shortDescription);
		// Type
		replaceItem(parent, "PARAMETER_TYPE", (type != null)?type.toString().toUpperCase() : null);
	}

	

	public final void setPhysical(CDPPEntityTypeEnum entity, CDPPPropertyTypeEnum property) throws CDPPException {
		// Passes null fluctuations, which removes any existing FLUCTUATIONS tag.
		setPhysical(entity, property, null);
	}
	
	public final void setPhysical(CDPPEntityTypeEnum entity, CDPPPropertyTypeEnum property, CDPPFluctuationsTypeEnum fluctuations) throws CDPPException {
		// Walks or builds the chain characterisation, PHYSICAL_PARAMETER,
		// ENTITY_PROPERTY_FLUCTUATIONS, and creates each missing level at the end of its parent.
		Node parent = setCharacterisation();
		
		Node physicalElement = null;
		try {
            NodeList nodeList = mdm.getElements((Element)parent, "PHYSICAL_PARAMETER");
            physicalElement = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            physicalElement = parent.appendChild(doc.createElement("PHYSICAL_PARAMETER"));
        }
		
		Node epfElement = null;
		try {
            NodeList nodeList = mdm.getElements((Element)physicalElement, "ENTITY_PROPERTY_FLUCTUATIONS");
            epfElement = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            epfElement = physicalElement.appendChild(doc.createElement("ENTITY_PROPERTY_FLUCTUATIONS"));
        }

		// Entity
		replaceItem(epfElement, "ENTITY", (entity != null)?entity.toString().toUpperCase() : null);
		// Property
		replaceItem(epfElement, "PROPERTY", (property != null)?property.toString().toUpperCase() : null);
		// Fluctuations
		replaceItem(epfElement, "FLUCTUATIONS", (fluctuations != null)?fluctuations.toString().toUpperCase() : null);
	}

	
	public final void setCompound(CDPPCompoundTypeEnum compound, String definition) throws CDPPException {
		// Shares PHYSICAL_PARAMETER with setPhysical. The compound tags are appended after
		// ENTITY_PROPERTY_FLUCTUATIONS when that block already exists.
		Node parent = setCharacterisation();
		
		Node physicalElement = null;
		try {
            NodeList nodeList = mdm.getElements((Element)parent, "PHYSICAL_PARAMETER");
            physicalElement = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            physicalElement = parent.appendChild(doc.createElement("PHYSICAL_PARAMETER"));
        }

		// Compound
		replaceItem(physicalElement, "COMPOUND_PARAMETER", (compound != null)?compound.toString().toUpperCase() : null);
		// Definition
		replaceItem(physicalElement, "COMPOUND_DEF", definition);
	}


	public final void setConstantType(String constantType) throws CDPPException {
		
		// CONSTANT_TYPE is allowed on constants only.
		if(!constant) throw new CDPPException("error.CDPP.InvalidParameterBloc", "CONSTANT_TYPE");

		Node nextChild = null;
        // CONSTANT_TYPE goes before the first of INDEXED_BY, CONSTANT_SHORT_DESCRIPTION,
        // CONSTANT_CAVEATS, CONSTANT_SYNTAX. Together with the setters below this yields the order
        // id, type, indexed-by, short description, caveats, syntax.
        try {
            nextChild = mdm.getFirstElement((Element)nodeParam, "INDEXED_BY");
        } catch(CDPPNotFoundException e) {
            try {
                nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_SHORT_DESCRIPTION");
            } catch(CDPPNotFoundException e2) {
                try {
                    nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_CAVEATS");
                } catch(CDPPNotFoundException e3) {
                    // This last lookup is not caught. CONSTANT_SYNTAX, created by the constructor,
                    // is expected to exist, and if it is gone the not-found exception reaches the
                    // caller.
                    nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_SYNTAX");
                }                
            }
		}
		replaceItemBefore((Element)nodeParam, nextChild, "CONSTANT_TYPE", constantType);
	}


	public final void setCaveats(String caveats) throws CDPPException {
		// Constants keep CONSTANT_CAVEATS directly on the entry, just before CONSTANT_SYNTAX.
		// Parameters keep PARAMETER_CAVEATS in the characterisation block.
		if(constant) {
            Node nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_SYNTAX");
            replaceItemBefore((Element)nodeParam, nextChild, "CONSTANT_CAVEATS", caveats);
		}
		else {
			// The characterisation block is created on demand, and replaceItem appends the caveats
			// tag to it.
			Node parent = setCharacterisation();
			// Caveats
			replaceItem(parent, "PARAMETER_CAVEATS", caveats);
		}
	}


	public final void setShortDescription(String shortDescription) throws CDPPException {
		// For constants the tag goes before CONSTANT_CAVEATS, or before CONSTANT_SYNTAX when there
		// are no caveats.
		if(constant) {
			Node nextChild = null;
			try {
                nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_CAVEATS");
            } catch(CDPPNotFoundException e) {
                nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_SYNTAX");
            }
			replaceItemBefore((Element)nodeParam, nextChild, "CONSTANT_SHORT_DESCRIPTION", shortDescription);
		}
		else {
			// For parameters this writes the same tag as setCharacterisation(String, type) and
			// replaces any value it left.
			Node parent = setCharacterisation();
			// Short description
			replaceItem(parent, "PARAMETER_SHORT_DESCRIPTION", shortDescription);
		}
	}


	public final void setIndexedBy(String indexedBy) throws CDPPException {
		// INDEXED_BY is allowed on constants only. It is inserted before the short description,
		// then caveats, then syntax, whichever is found first.
		if(!constant) throw new CDPPException("error.CDPP.InvalidParameterBloc", "INDEXED_BY");

		Node nextChild = null;
        try {
            nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_SHORT_DESCRIPTION");
        } catch(CDPPNotFoundException e) {
		    try {
                nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_CAVEATS");
            } catch(CDPPNotFoundException e2) {
                nextChild = mdm.getFirstElement((Element)nodeParam, "CONSTANT_SYNTAX");
            }                
        }
		replaceItemBefore((Element)nodeParam, nextChild, "INDEXED_BY", indexedBy);
	}

	
	
	/****************************************/
	/* Parameter characterisations: next    */
	/****************************************/
	
	private Node setGraphic() throws CDPPException {
		// Private find-or-create for the GRAPHIC_TYPE block, appended at the end of a parameter
		// entry. Constants are refused.
		if(constant) throw new CDPPException("error.CDPP.InvalidConstantBloc", "GRAPHIC");

		Node rv = null;
        try {
            NodeList nodeList = mdm.getElements((Element)nodeParam, "GRAPHIC_TYPE");
            rv = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            Element graphicElement = doc.createElement("GRAPHIC_TYPE");
            rv = nodeParam.appendChild(graphicElement);
        }
        if(rv == null) throw new CDPPException("error.CDPP.BlocCreationError", "GRAPHIC_TYPE");
        else           return rv;
	}

	public final void setGraphicFieldnam(String fieldnam) throws CDPPException {
		// FIELDNAM is first in the graphic block. It goes before the first of LABEL_I, LABLXAXIS,
		// LABLYAXIS, LABLZAXIS, SCALEMIN, SCALEMAX, SCALETYP, DISPLAY_TYPE, which is the block
		// order the graphic setters keep.
		Node nextChild = null, parent = setGraphic();
        NodeList nodeList = null;

		try {
            nodeList = mdm.getElements((Element)parent, "LABEL_I");
            nextChild = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            try { nodeList = mdm.getElements((Element)parent, "LABLXAXIS"); nextChild = nodeList.item(0); } catch(CDPPNotFoundException e2 ) {
                try { nodeList = mdm.getElements((Element)parent, "LABLYAXIS"); nextChild = nodeList.item(0); } catch(CDPPNotFoundException e3 ) {
                    try { nodeList = mdm.getElements((Element)parent, "LABLZAXIS"); nextChild = nodeList.item(0); } catch(CDPPNotFoundException e4 ) {
                        try {
                            nodeList = mdm.getElements((Element)parent, "SCALEMIN");
                            nextChild = nodeList.item(0);
                        } catch(CDPPNotFoundException e5) {
                            try {
                                nodeList = mdm.getElements((Element)parent, "SCALEMAX");
                                nextChild = nodeList.item(0);
                            } catch(CDPPNotFoundException e6) {
                                try {
                                    nodeList = mdm.getElements((Element)parent, "SCALETYP");
                                    nextChild = nodeList.item(0);
                                } catch(CDPPNotFoundException e7) {
                                    try {
                                        nodeList = mdm.getElements((Element)parent, "DISPLAY_TYPE");
                                        nextChild = nodeList.item(0);
                                    } catch(CDPPNotFoundException e8) { /* continue */ }
                                }
                            }
                        }
                    }
                }
			}
		}
		// An existing FIELDNAM is replaced in place. A null or empty value removes it.
		replaceItemBefore(parent, nextChild, "FIELDNAM", fieldnam);
	}


	public final void setGraphicLabelI(String labelI) throws CDPPException {
		// LABEL_I is inserted and never replaced, so each non-null call adds another LABEL_I. A
		// null label adds nothing, but the graphic block is still created.
		Node firstChild = null, parent = setGraphic();
        NodeList nodeList = null;
		try { 
            nodeList = mdm.getElements((Element)parent, "LABLXAXIS");
            firstChild = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            try {
                nodeList = mdm.getElements((Element)parent, "LABLYAXIS");
                firstChild = nodeList.item(0);
            } catch(CDPPNotFoundException e2) {
                try {
                    nodeList = mdm.getElements((Element)parent, "LABLZAXIS");
                    firstChild = nodeList.item(0);
                } catch(CDPPNotFoundException e3) {
                    try {
                        nodeList = mdm.getElements((Element)parent, "SCALEMIN");
                        firstChild = nodeList.item(0);
                    } catch(CDPPNotFoundException e4) {
                        try {
                            nodeList = mdm.getElements((Element)parent, "SCALEMAX");
                            firstChild = nodeList.item(0);
                        } catch(CDPPNotFoundException e5) {
                            try {
                                nodeList = mdm.getElements((Element)parent, "SCALETYP");
                                firstChild = nodeList.item(0);
                            } catch(CDPPNotFoundException e6) {
                                try {
                                    nodeList = mdm.getElements((Element)parent, "DISPLAY_TYPE");
                                    firstChild = nodeList.item(0);
                                } catch(CDPPNotFoundException e7) { /* continue */ }
                            }
                        }
                    }
                }
            }
		}
		
		if(labelI != null) {
			Element labelIElement = doc.createElement("LABEL_I");
			labelIElement.setTextContent(labelI);
			// firstChild is the earliest later tag found, or null, in which case insertBefore
			// appends.
			parent.insertBefore(labelIElement, firstChild);
		}
	}


	/**
	 * The anchor tried first is LABLYAXIS, then the scale tags, then DISPLAY_TYPE.
	 * replaceItemBefore handles its own not-found case, so each catch here reacts only to the
	 * anchor lookup on its line.
	 */
	public final void setGraphicLablxaxis(String lablxaxis) throws CDPPException {
        NodeList nodeList = null;
		Node parent = setGraphic(), nextChild = null;
		try {
            nodeList = mdm.getElements((Element)parent, "LABLYAXIS");
            nextChild = nodeList.item(0);
            replaceItemBefore(parent, nextChild, "LABLXAXIS", lablxaxis);
        } catch(CDPPNotFoundException e1) {
            try {
                nodeList = mdm.getElements((Element)parent, "LABLZAXIS");
                nextChild = nodeList.item(0);
                replaceItemBefore(parent, nextChild, "LABLXAXIS", lablxaxis);
            } catch(CDPPNotFoundException e2) {
                try {
                    nodeList = mdm.getElements((Element)parent, "SCALEMIN");
                    nextChild = nodeList.item(0);
                    replaceItemBefore(parent, nextChild, "LABLXAXIS", lablxaxis);
                } catch(CDPPNotFoundException e3) {
                    try {
                        nodeList = mdm.getElements((Element)parent, "SCALEMAX");
                        nextChild = nodeList.item(0);
                        replaceItemBefore(parent, nextChild, "LABLXAXIS", lablxaxis);
                    } catch(CDPPNotFoundException e4) {
                        try {
                            nodeList = mdm.getElements((Element)parent, "SCALETYP");
                            nextChild = nodeList.item(0);
                            replaceItemBefore(parent, nextChild, "LABLXAXIS", lablxaxis);
                        } catch(CDPPNotFoundException e5) {
                            try {
                                nodeList = mdm.getElements((Element)parent, "DISPLAY_TYPE");
                                nextChild = nodeList.item(0);
                                replaceItemBefore(parent, nextChild, "LABLXAXIS", lablxaxis);
                            } catch(CDPPNotFoundException e6) {
                                // No later tag exists, so LABLXAXIS is appended, or replaced in
                                // place if already present.
                                replaceItemBefore(parent, null, "LABLXAXIS", lablxaxis);
                            }
                        }
                    }
                }
            }
        }
	}


	/**
	 * Same chain as LABLXAXIS, starting one tag later at LABLZAXIS.
	 */
	public final void setGraphicLablyaxis(String lablyaxis) throws CDPPException {
		Node parent = setGraphic(), nextChild = null;
        NodeList nodeList = null;
		try {
            nodeList = mdm.getElements((Element)parent, "LABLZAXIS");
            nextChild = nodeList.item(0);
            replaceItemBefore(parent, nextChild, "LABLYAXIS", lablyaxis);
        } catch(CDPPNotFoundException e1) {
            try {
                nodeList = mdm.getElements((Element)parent, "SCALEMIN");
                nextChild = nodeList.item(0);
                replaceItemBefore(parent, nextChild, "LABLYAXIS", lablyaxis);
            } catch(CDPPNotFoundException e2) {
                try {
                    nodeList = mdm.getElements((Element)parent, "SCALEMAX");
                    nextChild = nodeList.item(0);
                    replaceItemBefore(parent, nextChild, "LABLYAXIS", lablyaxis);
                } catch(CDPPNotFoundException e3) {
                    try {
                        nodeList = mdm.getElements((Element)parent, "SCALETYP");
                        nextChild = nodeList.item(0);
                        replaceItemBefore(parent, nextChild, "LABLYAXIS", lablyaxis);
                    } catch(CDPPNotFoundException e4) {
                        try {
                            nodeList = mdm.getElements((Element)parent, "DISPLAY_TYPE");
                            nextChild = nodeList.item(0);
                            replaceItemBefore(parent, nextChild, "LABLYAXIS", lablyaxis);
                        } catch(CDPPNotFoundException e5) {
                            // No later tag is present, so the label is appended.
                            replaceItemBefore(parent, null, "LABLYAXIS", lablyaxis);
                        }
                    }
                }
            }
		}
	}


	/**
	 * Anchors tried in turn: SCALEMIN, SCALEMAX, SCALETYP, DISPLAY_TYPE.
	 */
	public final void setGraphicLablzaxis(String lablzaxis) throws CDPPException {
		Node parent = setGraphic(), nextChild = null;
		NodeList nodeList = null;
		try {
            nodeList = mdm.getElements((Element)parent, "SCALEMIN");
            nextChild = nodeList.item(0);
			replaceItemBefore(parent, nextChild, "LABLZAXIS", lablzaxis);
        } catch(CDPPNotFoundException e1) {
			try {
                nodeList = mdm.getElements((Element)parent, "SCALEMAX");
                nextChild = nodeList.item(0);
                replaceItemBefore(parent, nextChild, "LABLZAXIS", lablzaxis);
            } catch(CDPPNotFoundException e2) {
				try {
                    nodeList = mdm.getElements((Element)parent, "SCALETYP");
                    nextChild = nodeList.item(0);
                    replaceItemBefore(parent, nextChild, "LABLZAXIS", lablzaxis);
                } catch(CDPPNotFoundException e3) {
					try {
                        nodeList = mdm.getElements((Element)parent, "DISPLAY_TYPE");
                        nextChild = nodeList.item(0);
                        replaceItemBefore(parent, nextChild, "LABLZAXIS", lablzaxis);
                    } catch(CDPPNotFoundException e4) {
                        // Falls back to appending when none of the scale or display tags exist.
                        replaceItemBefore(parent, null, "LABLZAXIS", lablzaxis);
                    }
                }
            }
        }
	}


	/**
	 * All three tags use DISPLAY_TYPE as the anchor, or are appended when it is absent. Because
	 * they are written in this order, new tags come out as SCALEMIN, SCALEMAX, SCALETYP. A null
	 * argument removes its tag.
	 */
	public final void setGraphicScale(CDPPScaleTypeEnum scaleType, String scaleMin, String scaleMax) throws CDPPException {
		Node parent = setGraphic(), child = null;
        NodeList nodeList = null;
		try {
            nodeList = mdm.getElements((Element)parent, "DISPLAY_TYPE");
            child = nodeList.item(0);
        } catch(CDPPNotFoundException e1) { }
		
		// Scale Minimum
		replaceItemBefore(parent, child, "SCALEMIN", (scaleMin != null)?scaleMin.toString() : null);
		// Scale Maximum
		replaceItemBefore(parent, child, "SCALEMAX", (scaleMax != null)?scaleMax.toString() : null);
		// Scale Type
		replaceItemBefore(parent, child, "SCALETYP", (scaleType != null)?scaleType.toString().toUpperCase() : null);
	}


	/**
	 * DISPLAY_TYPE is last in the graphic block, so replaceItem's append-when-absent keeps the
	 * order. A null type removes it.
	 */
	public final void setGraphicDisplayType(CDPPDisplayTypeEnum displayType) throws CDPPException {
		Node parent = setGraphic();
		// Display Type
		replaceItem(parent, "DISPLAY_TYPE", (displayType != null)?displayType.toString().toUpperCase() : null);
	}


	
	/************************************/
	/* Parameter characterisations: end */
	/************************************/
	
	
	
	
	
	/********************/
	/* Constant items   */
	/********************/
    public final void addConstantItem(CDPPConstantItem cItem) throws CDPPException {
        // Constants only. Appends one CONSTANT_ITEM just before IMPORTED_METADATA, or at the end
        // of the entry, and fills its tags from the item. Item ids are not checked for duplicates
        // here.
        StringBuffer tmp = null;
        Element element = null;
        Node rv = null, nextChild = null;
        
        if(!constant)
            throw new CDPPException("error.CDPP.InvalidParameterBloc", "ITEM");
        
        if(cItem == null)
            throw new CDPPException("error.CDPP.ParameterMissing", "constant item");
        // The item's value type must be the same enum constant recorded by setValueType, so
        // setValueType has to be called on the constant first.
        if(cItem.getValueType() != this.valueType)
            throw new CDPPException("error.CDPP.InvalidItemType", cItem.getValueType().toString(), this.valueType.toString());
        
        try {
            // When there is no IMPORTED_METADATA, nextChild stays null and insertBefore appends
            // the item.
            nextChild = mdm.getFirstElement((Element)nodeParam, "IMPORTED_METADATA");
        } catch(CDPPNotFoundException e) {  }
        element = doc.createElement("CONSTANT_ITEM");
        rv = nodeParam.insertBefore(element, nextChild);
        if(rv == null)
            throw new CDPPException("error.CDPP.BlocCreationError", "CONSTANT_ITEM");

        replaceItem(rv, "ITEM_ID", cItem.getId());
        
        // Values are joined with ";" using each element's toString, so {1, 2.5} gives "1;2.5". An
        // empty array gives "", which replaceItem treats as removal, so no ITEM_VALUES tag
        // appears. A null array skips the tag.
        tmp = new StringBuffer(1000);
        Object[] items = cItem.getValues();
        if(items != null) {
            if(items.length != 0) tmp.append(items[0].toString());
            for(int i=1 ; i<items.length; i++) tmp.append(";").append( items[i].toString());
            replaceItem(rv, "ITEM_VALUES", tmp.toString());
        }

        tmp = new StringBuffer(1000);
        // The delta arrays follow the same rule: null skips the tag, and an empty array writes
        // nothing.
        Float[] deltaMinus = cItem.getDeltaMinus();
        if(deltaMinus != null) {
            if(deltaMinus.length != 0) tmp.append(deltaMinus[0].toString());
            for(int i=1 ; i<deltaMinus.length; i++) tmp.append(";").append(deltaMinus[i].toString());
            replaceItem(rv, "ITEM_DELTA_MINUS", tmp.toString());
        }
        
        tmp = new StringBuffer(1000);
        Float[] deltaPlus = cItem.getDeltaPlus();
        if(deltaPlus != null) {
            if(deltaPlus.length != 0) tmp.append(deltaPlus[0].toString());
            for(int i=1 ; i<deltaPlus.length; i++) tmp.append(";").append(deltaPlus[i].toString());
            replaceItem(rv, "ITEM_DELTA_PLUS", tmp.toString());
        }

        // A null or empty caveat or description leaves its tag out.
        replaceItem(rv, "ITEM_CAVEATS", cItem.getCaveats());
        replaceItem(rv, "ITEM_SHORT_DESCRIPTION", cItem.getShortDescription());
        
        element = null;
        // The validity timespan is written only when both dates are present. From here on rv
        // points at the new timespan element, so START_DATE and STOP_DATE go inside it.
        if(cItem.getStartDate() != null && cItem.getStopDate() != null) {
            element = doc.createElement("ITEM_VALIDITY_TIMESPAN");
            rv = rv.appendChild(element);
            if(rv == null)
            throw new CDPPException("error.CDPP.BlocCreationError", "ITEM_VALIDITY_TIMESPAN");

            replaceItem(rv, "START_DATE", cItem.getStartDate().toIso());
            replaceItem(rv, "STOP_DATE", cItem.getStopDate().toIso());
        }
    }

	public final void removeItem(String itemId) throws CDPPException {
		// Looks up a CONSTANT_ITEM under this entry by the given id. If none matches, the lookup
		// throws and nothing is removed.
		Node cItem = mdm.getElement((Element)nodeParam, "CONSTANT_ITEM", itemId);
        cItem.getParentNode().removeChild(cItem);
    }


	
	/**
	 * Stores a free-form tag under IMPORTED_METADATA, creating that block at the end of the entry
	 * when absent. name becomes the element tag, so a name that is not a valid XML name fails in
	 * createElement and is reported as BlocCreationError. A null or empty value removes the tag.
	 */
	public final void createAttribute(String name, String value) throws CDPPException {
		Node parent = null;
        try {
            NodeList nodeList = mdm.getElements((Element)nodeParam, "IMPORTED_METADATA");
            parent = nodeList.item(0);
        } catch(CDPPNotFoundException e) {
            Element importedElement = doc.createElement("IMPORTED_METADATA");
            parent = nodeParam.appendChild(importedElement);
        }
        replaceItem(parent, name, value);
	}
	
	/**
	 * Returns the id as given at construction; the XML node is not consulted.
	 */
	@Override
	public String toString() { return id; }


}
