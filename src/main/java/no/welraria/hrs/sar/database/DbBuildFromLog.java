/*
 * Rebuilds the database from XML log files on disk, with all work done inside the constructor.
 * Each numerically named subdirectory of the given directory, and each numerically named folder
 * under its AvsluttedeHendelser, is scanned for XML files. For every file,
 * controller.purgeOperation is first called with the operation ID taken from the file name. The
 * documents the file yields are then parsed with DOM and passed one by one to the parser obtained
 * from the Logger.
 */
package no.welraria.hrs.sar.database;

import java.io.File;
import java.io.FilenameFilter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.welraria.hrs.sar.tools.Const;
import no.welraria.hrs.sar.tools.SARparse;
import no.welraria.tools.FileUtils;
import no.welraria.tools.Log;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/*
 * Builds the database from all log files in the log directory,
 * that is:
 * 
 * <log dir>
 * 		 /<numeric directory>
 * 			/ [operation files]
 * 			/AvsluttedeHendelser
 * 				/<numeric directory>
 * 					/ [operation files]
 */

public class DbBuildFromLog {
		
	Logger controller;
	/**
	 * Never reassigned, so the purge before each file always runs.
	 */
	private boolean doReplaceOperations = true;
	public DbBuildFromLog() {
		controller = new Logger();
		buildFromlog() ;
	} 
	
	/**
	 * The build runs to completion inside the constructor, so creating an instance is the whole
	 * job.
	 */
	public DbBuildFromLog( String aDir ) {
		controller = new Logger();
		buildFromLog( aDir ) ;
	}
	
	private void buildFromlog() {
		buildFromLog( Const.LOG_DIR ) ;
	}
	private void buildFromLog( String aDir ){

		if(doReplaceOperations){
			System.out.println("DbBuildFromLog: Sletter eksisterende hendelser med samme ID");
		}else{
			System.out.println("DbBuildFromLog: Sletter IKKE eksisterende hendelser med samme ID");
		}
		System.out.println("-------------------------------------------");
		
		List opList       = new ArrayList() ;
		List lLogList     = new ArrayList() ;
		
		File path = new File( aDir );
		long   startTime = System.currentTimeMillis() ;
		
		// Keeps only names Integer.parseInt accepts, such as "12" or "-3" but not "arkiv"; list is
		// null when aDir is not a readable directory, which the loop condition guards.
		String[] list = path.list( new FilenameFilter() {
								public boolean accept( File dir , String n) {
									   try {
										   Integer.parseInt(n);
									   }catch( NumberFormatException ne ) {
											return false ;
									   }
										return true;
								}
							}												 	
		);

		SARparse lParse = controller.getParser() ;
		
		for ( int i = 0 ; list != null && i < list.length ; i++   ) {
 			String stringPath = path + "/" + list[i] ;
 			// add files for the directory
 			opList.addAll( FileUtils.getXmlFileNamesFromDir( stringPath ));
 			
 			// then do same for AvsluttedeHendelser
 			File finishedPath = new File( stringPath + "/" + "/AvsluttedeHendelser" + "/" );
			String[] finishList = 
				finishedPath.list( new FilenameFilter() {
									public boolean accept( File dir , String n) {
										   try {
											   Integer.parseInt(n);
										   }catch( NumberFormatException ne ) {
												return false ;
										   }
											return true;
										}
									}												 	
							   );
			// finishList is null when there is no AvsluttedeHendelser folder, and then only the
			// top-level files are used.
			if ( finishList != null ) {
				for ( int j = 0 ; j < finishList.length ; j++ ) {
					stringPath = finishedPath + "/" + finishList[j] ;
					opList.addAll( FileUtils.getXmlFileNamesFromDir( stringPath ));
				}
			}
		
			
			Iterator lIt = opList.iterator() ;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance() ;
			
			DocumentBuilder lDomParse ;
			 
			try {
				// no external entities in the parsed log documents
				factory.setFeature( "http://xml.org/sax/features/external-general-entities", false ) ;
				factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ) ;
				lDomParse = factory.newDocumentBuilder() ;
			}catch (javax.xml.parsers.ParserConfigurationException pe ) {
				Log.printStackTrace( pe ) ;
				// A parser setup failure ends the whole build, skipping the remaining directories
				// and the final timing message.
				return ;
			}

			while ( lIt.hasNext() ) {
				String opFileName = (String)lIt.next() ;
				
				File opFile = new File( opFileName ) ;
				
				lLogList.addAll(  FileUtils.getXmlDocsForFile( opFile ) ) ;
				
				String opIDdotXML = opFile.getName() ;
				// For "4711.xml" the split gives ["4711", "xml"] and 4711 is purged;
				// "4711.old.xml" splits into three parts and nothing is purged.
				String[] opIDsplit = opIDdotXML.split( "\\." );

				if ( opIDsplit.length == 2 && doReplaceOperations == true ) {
					String opID = opIDsplit[0] ;	
					controller.purgeOperation( opID ) ;
				}

				Iterator lIt2 = lLogList.iterator() ;
				
				long  lTime = System.currentTimeMillis() ;
				while ( lIt2.hasNext() ) {
					try {
						String lDocString = (String)lIt2.next() ;
						StringReader lStrRead = new StringReader( lDocString );
						Document lDoc  = lDomParse.parse( new InputSource( lStrRead ) ) ;

						lParse.myParse( lDoc ) ;
						lStrRead.close() ;
					}catch ( Exception ioe ) {
						Log.printStackTrace( ioe ) ;
					}

				}
				
				// Integer division: 1999 ms prints as 1 second.
				long time2 = (System.currentTimeMillis() - lTime)/1000 ;
				System.out.println( opFileName + ", lest inn: " + time2 + "sek.");
				// Cleared so the next file does not parse this file's documents again.
				lLogList.clear() ;
			}
		
			opList.clear() ;		
		}
		
	
		long time = (System.currentTimeMillis()-startTime)/1000 ;
		System.out.println("Oppdatering av database er ferdig, tid = " + time );
		System.out.println("-------------------------------------------");
	}
	
	/**
	 * Expects the log directory as the first argument; without one, args[0] throws.
	 */
	public static void main( String[] args ) {
		
		Log.init("DBBuild");

		DbBuildFromLog dbBuildFromLog = new DbBuildFromLog( args[0] ) ;
		dbBuildFromLog.invokedStandalone = true ;
	}
	
	private boolean invokedStandalone = false ;	
	
}
