/*
 * Holds the settings of one benchmark run: the test collection and matchmakers to evaluate, where
 * results are written, and which evaluation measures are enabled along with their numeric
 * parameters. Callers change it through plain setters, or replace it wholesale with load, which
 * clears the state via reset and then turns on each measure whose XML element is present. load
 * resolves test collection and matchmaker names against lists the caller passes in. save writes
 * the same element layout back, so a saved file reloads to the same measure flags. k, betaParam,
 * rankParam and checkRR have no place in that file layout.
 */
package de.dfki.sme2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class describing the benchmarking configuration.
 */
public class Configuration {
	
	/**
	 * Log4j logger named after the runtime class; load and save report their failures through it
	 * instead of throwing.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	
	private TestCollection testCollection = null;
	/**
	 * Stays null on a new object until setSelectedMatchmakers or load assigns it, so addMatchmaker
	 * and removeMatchmaker need one of those to run first.
	 */
	private Collection<Matchmaker> selectedMatchmakers = null;
	/**
	 * Default results folder under the JVM working directory. save writes it as the text of the
	 * output element and load replaces it from that text, while reset leaves it alone.
	 */
	private String outputDirectory = System.getProperty("user.dir") + "\\results\\xml\\auto-save";
	/**
	 * Stored as the auto attribute of the output element.
	 */
	private boolean autoSave = true;
	
	// General evaluation options
	private boolean checkQRT = true;
	private boolean checkOPT = true;
	private boolean checkRR = false;
	
	private boolean checkExecTime = true;
	private boolean checkMemory = true;
	private boolean checkScalability = false;
	/**
	 * Saved as the fractionpertest attribute of the scalability element, and only while
	 * checkScalability is set.
	 */
	private int scalabilityFractionSize = 25;
	
	// Binary relevance parameters
	private int lambda = 20; // Default lambda value
	/**
	 * Not written by save or read by load; after construction only reset and setK change it.
	 */
	private int k = 100; // Default k value
	private boolean checkRP = false;
	private boolean checkPrecK = false;
	private boolean checkRPrecision = false;
	private boolean checkF1 = false;
	private boolean checkRF = false;
	private boolean useMicroAvg = false;
	private boolean useMacroAvg = true;
	private boolean checkAP = false;
	private boolean checkAPPrime = false;
	private boolean checkBpref= false;
	
	
	// Graded relevance parameters
	private boolean checkQ = false;
	private boolean checkNDCG = false;
	private boolean checkRBP = false;
	/**
	 * Written as the p attribute of the rbp element only while checkRBP is set.
	 */
	private double rbpParam = 0.8; // Default value;
	/**
	 * betaParam and rankParam have no XML form; load only restores them to these values through
	 * reset.
	 */
	private double betaParam = 1; // Default value;
	private int rankParam = 100; // Default value;
	private boolean checkQPrime = false;
	private boolean checkNDCGPrime = false;
	
	// TC quality evaluation parameters
	private boolean checkTCQuality = false;
	/**
	 * folds and seed are saved as attributes of the tcquality element, which is written only when
	 * checkTCQuality is true.
	 */
	private int folds = 10;
	private long seed = 1;
	
	public long getSeed() {
		return seed;
	}
	/**
	 * reset does not touch seed, so after loading a file without a tcquality element the previous
	 * value remains.
	 */
	public void setSeed(long seed) {
		this.seed = seed;
	}
	/**
	 * Returns every setting the file format can carry to an all-off baseline before load applies a
	 * file. Several values differ from the field initialisers: checkQRT, checkOPT, checkExecTime,
	 * checkMemory and useMacroAvg start true on a new object but become false here, so a loaded
	 * file that omits those elements leaves them off. outputDirectory, autoSave, seed and checkRR
	 * keep their current values.
	 */
	private void reset(){
		testCollection = null;
		// A fresh empty list rather than null, so parseMatchmakers can add to it directly.
		selectedMatchmakers = new LinkedList<Matchmaker>();
		checkQRT = false;
		checkOPT = false;
		checkExecTime = false;
		checkMemory = false;
		checkScalability = false;
		scalabilityFractionSize = 25;
		lambda = 20;
		k = 100;
		checkRP = false;
		checkPrecK = false;
		checkRPrecision = false;
		checkF1 = false;
		checkRF = false;
		useMicroAvg = false;
		useMacroAvg = false;
		checkAP = false;
		checkAPPrime = false;
		checkBpref= false;
		checkQ = false;
		checkNDCG = false;
		checkRBP = false;
		rbpParam = 0.8; // Default value;
		betaParam = 1; // Default value;
		rankParam = 100; // Default value;
		checkQPrime = false;
		checkNDCGPrime = false;
		checkTCQuality = false;
		folds = 10;
	}
	
	public boolean isCheckAP() {
		return checkAP;
	}
	public void setCheckAP(boolean checkAP) {
		this.checkAP = checkAP;
	}
	public boolean isCheckAPPrime() {
		return checkAPPrime;
	}
	public void setCheckAPPrime(boolean apPrime) {
		this.checkAPPrime = apPrime;
	}
	public boolean isCheckBpref() {
		return checkBpref;
	}
	public void setCheckBpref(boolean checkBpref) {
		this.checkBpref = checkBpref;
	}
	public boolean isCheckExecTime() {
		return checkExecTime;
	}
	public void setCheckExecTime(boolean execTime) {
		this.checkExecTime = execTime;
	}
	public boolean isCheckF1() {
		return checkF1;
	}
	public void setCheckF1(boolean f1) {
		this.checkF1 = f1;
	}
	public boolean isCheckMemory() {
		return checkMemory;
	}
	public void setCheckMemory(boolean memory) {
		this.checkMemory = memory;
	}
	public boolean isCheckNDCG() {
		return checkNDCG;
	}
	public void setCheckNDCG(boolean checkNDCG) {
		this.checkNDCG = checkNDCG;
	}
	public boolean isCheckNDCGPrime() {
		return checkNDCGPrime;
	}
	public void setCheckNDCGPrime(boolean ndcgPrime) {
		this.checkNDCGPrime = ndcgPrime;
	}
	public boolean isCheckQ() {
		return checkQ;
	}
	public void setCheckQ(boolean checkQ) {
		this.checkQ = checkQ;
	}
	public boolean isCheckQPrime() {
		return checkQPrime;
	}
	public void setCheckQPrime(boolean checkQPrime) {
		this.checkQPrime = checkQPrime;
	}
	public boolean isCheckQRT() {
		return checkQRT;
	}
	public boolean isCheckOPT() {
		return checkOPT;
	}
	public void setCheckQRT(boolean qrt) {
		this.checkQRT = qrt;
	}
	public void setCheckOPT(boolean opt) {
		this.checkOPT = opt;
	}
	public void setCheckRR(boolean rr) {
		this.checkRR = rr;
	}
	public boolean isCheckRR(){
		return this.checkRR;
	}
	public boolean isCheckRBP() {
		return checkRBP;
	}
	public void setCheckRBP(boolean checkRBP) {
		this.checkRBP = checkRBP;
	}
	public boolean isCheckRF() {
		return checkRF;
	}
	public void setCheckRF(boolean checkRecallFallout) {
		this.checkRF = checkRecallFallout;
	}
	
	public boolean isCheckRP() {
		return checkRP;
	}
	public boolean isCheckPrecK() {
		return checkPrecK;
	}
	public boolean isCheckRPrecision() {
		return checkRPrecision;
	}
	public void setCheckRP(boolean checkRecallPrecision) {
		this.checkRP = checkRecallPrecision;
	}
	public void setCheckPrecK(boolean checkPrecK) {
		this.checkPrecK = checkPrecK;
	}
	public void setCheckRPrecision(boolean checkRPrecision) {
		this.checkRPrecision = checkRPrecision;
	}
	public boolean isCheckScalability() {
		return checkScalability;
	}
	public void setCheckScalability(boolean checkScalability) {
		this.checkScalability = checkScalability;
	}
	public double getRbpParam() {
		return rbpParam;
	}
	public double getBetaParam() {
		return betaParam;
	}
	public int getRankParam() {
		return rankParam;
	}
	public void setRbpParam(double rbpParam) {
		this.rbpParam = rbpParam;
	}
	public void setBetaParam(double betaParam) {
		this.betaParam = betaParam;
	}
	public void setRankParam(int rankParam) {
		this.rankParam = rankParam;
	}
	public int getScalabilityFractionSize() {
		return scalabilityFractionSize;
	}
	public void setScalabilityFractionSize(int scalabilityFractionSize) {
		this.scalabilityFractionSize = scalabilityFractionSize;
	}
	public Collection<Matchmaker> getSelectedMatchmakers() {
		return selectedMatchmakers;
	}
	
	public void setSelectedMatchmakers(Collection<Matchmaker> selectedMatchmakers) {
		this.selectedMatchmakers = selectedMatchmakers;
	}
	
	public void addMatchmaker(Matchmaker matchmaker){
		selectedMatchmakers.add(matchmaker);
	}
	
	public void removeMatchmaker(Matchmaker matchmaker){
		selectedMatchmakers.remove(matchmaker);
	}
	
	/**
	 * Rebuilds the selection from a two-level tree: the root's children are groups, and each
	 * group's children carry a Matchmaker as user object. Only those grandchildren are collected,
	 * in tree order; deeper nodes are ignored, and a leaf whose user object is not a Matchmaker
	 * throws ClassCastException. A root with no groups yields an empty list, which makes isValid
	 * return false.
	 */
	public void setSelectedMatchmakers(TreeModel treeModel){
		// Replaces the previous collection instead of appending to it.
		selectedMatchmakers = new LinkedList<Matchmaker>();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
		for(int i=0; i<rootNode.getChildCount(); i++){
			DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode)rootNode.getChildAt(i);
			for(int j=0; j<groupNode.getChildCount(); j++){
				DefaultMutableTreeNode mmNode = (DefaultMutableTreeNode)groupNode.getChildAt(j);
				selectedMatchmakers.add((Matchmaker)mmNode.getUserObject());
			}
		}
	}
	public TestCollection getTestCollection() {
		return testCollection;
	}
	public void setTestCollection(TestCollection testCollection) {
		this.testCollection = testCollection;
	}
	public boolean isUseMacroAvg() {
		return useMacroAvg;
	}
	public void setUseMacroAvg(boolean useMacroAvg) {
		this.useMacroAvg = useMacroAvg;
	}
	public boolean isUseMicroAvg() {
		return useMicroAvg;
	}
	public void setUseMicroAvg(boolean useMicroAvg) {
		this.useMicroAvg = useMicroAvg;
	}
	
	/**
	 * Checks if the current configuration is valid and can be used to run the benchmark.
	 * @return true if a test collection and at least one matchmaker are selected
	 */
	public boolean isValid() {
		if(testCollection == null){
			return false;
		}
		// The null test is needed because the field is null on a new object until a selection is
		// assigned.
		if(selectedMatchmakers == null || selectedMatchmakers.isEmpty()){
			return false;
		}
		return true;
	}
	public int getLambda() {
		return lambda;
	}
	public int getK(){
		return k;
	}
	public void setLambda(int lambda) {
		this.lambda = lambda;
	}
	public void setK(int k) {
		this.k = k;
	}
	
	public boolean isAutoSave() {
		return autoSave;
	}
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
	public String getOutputDirectory() {
		return outputDirectory;
	}
	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}
	/**
	 * Applies an XML configuration file to this object. Names under testcollection and matchmaker
	 * are matched with equals against the supplied lists; a name with no match is skipped, leaving
	 * testCollection null or that matchmaker unselected. Parse and I/O failures are logged, and
	 * whatever was applied before the failure stays on top of the reset values.
	 */
	public void load(String fileName, List<TestCollection> testCollections, List<Matchmaker> matchmakers){
		// Clearing first means absent elements switch their measures off rather than keeping
		// earlier settings.
		reset();
		// Loads the configuration from the file
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities of the configuration file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Leaves entity references unexpanded in the DOM instead of replacing them with their
			// text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fileName);
			Element configElem = doc.getDocumentElement();
			NodeList nodes = configElem.getChildNodes(); 
			for (int i = 0; i < nodes.getLength(); i++) {
				Node configNode = nodes.item(i);
				// Only element children are considered, so whitespace text between tags is
				// skipped.
				if(configNode.getNodeType() == Node.ELEMENT_NODE){
					String configNodeName = configNode.getNodeName();
					if(configNodeName.equals("testcollection")){
						String tcName = configNode.getTextContent();
						// The first collection whose name equals the text wins; null entries in
						// the list are passed over.
						for(TestCollection tc: testCollections){
							if(tc != null && tc.getName().equals(tcName)){
								testCollection = tc;
								break;
							}
						}
					}else if(configNodeName.equals("selectedmatchmakers")){
						this.parseMatchmakers(configNode, matchmakers);
					}else if(configNodeName.equals("output")){
						outputDirectory = configNode.getTextContent();
						// The output element must carry an auto attribute: getNamedItem returns
						// null without it, and the resulting NullPointerException is not among the
						// caught exceptions. Only the exact text true enables auto-save.
						autoSave = configNode.getAttributes().getNamedItem("auto").getNodeValue().equals("true");
					}else if(configNodeName.equals("evaluation")){
						NodeList subNodes = configNode.getChildNodes();
						for (int j = 0; j < subNodes.getLength(); j++) {
							Node subNode = subNodes.item(j);
							// These children are not filtered by node type, but text nodes are
							// named #text and so never match a section name.
							if(subNode.getNodeName().equals("general")){
								this.parseGeneralEvalInfo(subNode);
							}else if(subNode.getNodeName().equals("binaryrelevance")){
								this.parseEvalInfoForBinaryRelevance(subNode);
							}else if(subNode.getNodeName().equals("gradedrelevance")){
								this.parseEvalInfoForGradedRelevance(subNode);
							}else if(subNode.getNodeName().equals("tcquality")){
								this.parseTCQuality(subNode);
							}
						}
					}
				}
			}
		} catch (SAXException e) {
			// Malformed XML ends up here; the configuration then holds the reset values plus any
			// sections read before the error.
			logger.warn("Configuration parsing error for file "+fileName+".", e);
		} catch (IOException e) {
			logger.warn("File "+fileName+" not found. Unable to parse configuration file", e);
		} catch (ParserConfigurationException e) {
			logger.warn("Unable to create XML parser.", e);
		}
	}
	
	/**
	 * Each child named q, ndcg, rbp, q_prime or ndcg_prime turns on its measure; other children
	 * are ignored.
	 */
	private void parseEvalInfoForGradedRelevance(Node node){
		NodeList subNodes = node.getChildNodes();
		for(int i=0; i<subNodes.getLength(); i++){
			Node currentNode = subNodes.item(i);
			if(currentNode.getNodeName().equals("q")){
				this.checkQ = true;
			}else if(currentNode.getNodeName().equals("ndcg")){
				this.checkNDCG = true;
			}else if(currentNode.getNodeName().equals("rbp")){
				this.checkRBP = true;
				// The p attribute is required when rbp is present, e.g. p="0.95" gives 0.95; text
				// that is not a number throws NumberFormatException, which load does not catch.
				this.rbpParam = new Double(currentNode.getAttributes().getNamedItem("p").getNodeValue());
			}else if(currentNode.getNodeName().equals("q_prime")){
				this.checkQPrime = true;
			}else if(currentNode.getNodeName().equals("ndcg_prime")){
				this.checkNDCGPrime = true;
			}
		}
	}
	
	/**
	 * The presence of the tcquality element alone enables the check. Both attributes are required,
	 * e.g. folds="5" seed="42" gives five folds and seed 42.
	 */
	private void parseTCQuality(Node node){
		this.checkTCQuality = true;
		this.folds = new Integer(node.getAttributes().getNamedItem("folds").getNodeValue());
		this.seed = new Long(node.getAttributes().getNamedItem("seed").getNodeValue());
	}
	
	private void parseEvalInfoForBinaryRelevance(Node node){
		// lambda is read before the children, so the binaryrelevance element must carry it even
		// when no measure below is enabled; save always writes it.
		this.lambda = new Integer(node.getAttributes().getNamedItem("lambda").getNodeValue());
		NodeList subNodes = node.getChildNodes();
		for(int i=0; i<subNodes.getLength(); i++){
			Node currentNode = subNodes.item(i);
			if(currentNode.getNodeName().equals("recallprecision")){
				this.checkRP = true;
			}else if(currentNode.getNodeName().equals("precisionatk")){
				this.checkPrecK = true;
			}else if(currentNode.getNodeName().equals("rprecision")){
				this.checkRPrecision = true;
			}else if(currentNode.getNodeName().equals("f1")){
				this.checkF1 = true;
			}else if(currentNode.getNodeName().equals("recallfallout")){
				this.checkRF = true;
			}else if(currentNode.getNodeName().equals("averaging")){
				// micro and macro are tested independently, so an averaging element with both
				// children enables both. Because reset cleared useMacroAvg, an averaging element
				// holding only micro yields micro alone, whereas a new object has macro on.
				NodeList subSubNodes = currentNode.getChildNodes();
				for(int j=0; j<subSubNodes.getLength(); j++){
					if(subSubNodes.item(j).getNodeName().equals("micro")){
						this.useMicroAvg = true;
					}if(subSubNodes.item(j).getNodeName().equals("macro")){
						this.useMacroAvg = true;
					}
				}
			}else if(currentNode.getNodeName().equals("averageprecision")){
				this.checkAP = true;
			}else if(currentNode.getNodeName().equals("averageprecision_prime")){
				this.checkAPPrime = true;
			}else if(currentNode.getNodeName().equals("bpref")){
				this.checkBpref = true;
			}
		}
	}
	
	/**
	 * Enables the general measures listed as children. scalability additionally needs a
	 * fractionpertest integer, for example fractionpertest="10" sets the fraction size to 10.
	 */
	private void parseGeneralEvalInfo(Node node){
		NodeList subNodes = node.getChildNodes(); 
		for (int i = 0; i < subNodes.getLength(); i++) {
			Node currentNode = subNodes.item(i);
			if(currentNode.getNodeName().equals("queryresponsetime")){
				this.checkQRT = true;
			}else if(currentNode.getNodeName().equals("averageoffersprocessingtime")){
				this.checkOPT = true;
			}else if(currentNode.getNodeName().equals("executiontime")){
				this.checkExecTime = true;
			}else if(currentNode.getNodeName().equals("memoryconsumption")){
				this.checkMemory = true;
			}else if(currentNode.getNodeName().equals("scalability")){
				this.checkScalability = true;
				this.scalabilityFractionSize = new Integer(currentNode.getAttributes().getNamedItem("fractionpertest").getNodeValue());
			}
		}
	}
	
	/**
	 * Adds matchmakers in the order their names appear in the file. A name listed twice is added
	 * twice, since the list does not reject duplicates; names with no match are dropped.
	 */
	private void parseMatchmakers(Node mmNode, List<Matchmaker> matchmakers){
		NodeList subNodes = mmNode.getChildNodes(); 
		for (int i = 0; i < subNodes.getLength(); i++) {
			Node currentNode = subNodes.item(i);
			if(currentNode.getNodeName().equals("matchmaker")){
				String mmName = currentNode.getTextContent();
				for(Matchmaker mm: matchmakers){
					if(mm.getName().equals(mmName)){
						this.selectedMatchmakers.add(mm);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Serialises the current settings into the layout load reads: the general, binaryrelevance and
	 * gradedrelevance sections are always written, each enabled measure becomes an empty child
	 * element, and parameters go into attributes. Failures are logged rather than thrown, so the
	 * caller cannot tell whether the file was written.
	 */
	public void save(String fileName){
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document xml = builder.newDocument();
			Element configuration = xml.createElement("configuration");
			// Test collection
			Element tcElem = xml.createElement("testcollection");
			// The testcollection element is written even without a selection, just with no text.
			if(testCollection != null){
				tcElem.setTextContent(testCollection.getName());
			}
			configuration.appendChild(tcElem);
			// Skipped when the selection is null; an empty collection still produces an empty
			// selectedmatchmakers element.
			if(selectedMatchmakers != null){
				Element mmsElem = xml.createElement("selectedmatchmakers");
				for(Matchmaker mm: selectedMatchmakers){
					Element mmElem = xml.createElement("matchmaker");
					mmElem.setTextContent(mm.getName());
					mmsElem.appendChild(mmElem);
				}
				configuration.appendChild(mmsElem);
			}
			
			// Without an output element, load keeps whatever output directory and auto-save flag
			// the object already had.
			if(outputDirectory != null){
				Element outElem = xml.createElement("output");
				outElem.setTextContent(outputDirectory);
				if(autoSave){
					outElem.setAttribute("auto", "true");
				}else{
					outElem.setAttribute("auto", "false");
				}
				configuration.appendChild(outElem);
			}
			
			Element evalElem = xml.createElement("evaluation");
			// General evaluation information
			Element generalElem = xml.createElement("general");
			if(checkQRT){
				generalElem.appendChild(xml.createElement("queryresponsetime"));
			}
			
			if(checkOPT){
				generalElem.appendChild(xml.createElement("averageoffersprocessingtime"));
			}
			
			if(checkExecTime){
				generalElem.appendChild(xml.createElement("executiontime"));
			}
			
			if(checkMemory){
				generalElem.appendChild(xml.createElement("memoryconsumption"));
			}
			
			if(checkScalability){
				Element scalabilityElem = xml.createElement("scalability");
				scalabilityElem.setAttribute("fractionpertest", new Integer(scalabilityFractionSize).toString());
				generalElem.appendChild(scalabilityElem);
			}
			evalElem.appendChild(generalElem);
			
			// Binary relevance scenario
			Element binaryElem = xml.createElement("binaryrelevance");
			binaryElem.setAttribute("lambda", new Integer(lambda).toString());
			if(checkRP){
				binaryElem.appendChild(xml.createElement("recallprecision"));
			}
			
			if(checkPrecK){
				binaryElem.appendChild(xml.createElement("precisionatk"));
			}
			
			if(checkRPrecision){
				binaryElem.appendChild(xml.createElement("rprecision"));
			}
			
			if(checkF1){
				binaryElem.appendChild(xml.createElement("f1"));
			}
			
			if(checkRF){
				binaryElem.appendChild(xml.createElement("recallfallout"));
			}
			
			// The averaging element is appended even when neither option is set, so load always
			// finds it.
			Element avgElem = xml.createElement("averaging");
			if(useMicroAvg){
				avgElem.appendChild(xml.createElement("micro"));
			}
			if(useMacroAvg){
				avgElem.appendChild(xml.createElement("macro"));
			}
			binaryElem.appendChild(avgElem);
			
			if(checkAP){
				binaryElem.appendChild(xml.createElement("averageprecision"));
			}
			
			if(checkAPPrime){
				binaryElem.appendChild(xml.createElement("averageprecision_prime"));
			}
			
			if(checkBpref){
				binaryElem.appendChild(xml.createElement("bpref"));
			}
			
			evalElem.appendChild(binaryElem);
			
			// Graded relevance scenario
			Element gradedElem = xml.createElement("gradedrelevance");
			if(checkQ){
				gradedElem.appendChild(xml.createElement("q"));
			}
			
			if(checkNDCG){
				gradedElem.appendChild(xml.createElement("ndcg"));
			}
			
			if(checkRBP){
				Element rbpElem = xml.createElement("rbp");
				rbpElem.setAttribute("p", new Double(rbpParam).toString());
				gradedElem.appendChild(rbpElem);
			}
			
			if(checkQPrime){
				gradedElem.appendChild(xml.createElement("q_prime"));
			}
			
			if(checkNDCGPrime){
				gradedElem.appendChild(xml.createElement("ndcg_prime"));
			}
			
			evalElem.appendChild(gradedElem);
			// TC quality
			if(checkTCQuality){
				// Writing tcquality only when enabled is what lets load use the element's presence
				// to set checkTCQuality.
				Element elem = xml.createElement("tcquality");
				elem.setAttribute("folds", new Integer(folds).toString());
				elem.setAttribute("seed", new Long(seed).toString());
				evalElem.appendChild(elem);
			}
			
			configuration.appendChild(evalElem);
			xml.appendChild(configuration);
			// Save the final XML into the file
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				DOMSource source = new DOMSource(xml);
				// try-with-resources closes the stream even when transform throws; the file is
				// created or truncated before transforming starts.
				try (FileOutputStream os = new FileOutputStream(new File(fileName))) {
					StreamResult streamResult = new StreamResult(os);
					transformer.transform(source, streamResult);
				}
			} catch (TransformerConfigurationException e) {
				logger.error("Unable to save configuration at "+fileName+".", e);
			} catch (IOException e) {
				logger.error("Unable to save configuration at "+fileName+".", e);
			} catch (TransformerException e) {
				logger.error("Unable to save configuration at "+fileName+".", e);
			} 
		} catch (ParserConfigurationException e) {
			logger.error("Unable to save configuration at "+fileName+".", e);
		}
	}
	/**
	 * Set during load only through parseTCQuality; it decides whether save emits tcquality with
	 * folds and seed.
	 */
	public boolean isCheckTCQuality() {
		return checkTCQuality;
	}
	public void setCheckTCQuality(boolean checkTCQuality) {
		this.checkTCQuality = checkTCQuality;
	}
	public int getFolds() {
		return folds;
	}
	public void setFolds(int folds) {
		this.folds = folds;
	}
}
