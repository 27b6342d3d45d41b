/*
 * Prepares and launches a game session from the uid in the intent. A high-priority network task
 * requests the session and checks the reply. It downloads archives that are missing or changed,
 * unzips them into one shared folder under the file cache, and injects API and head markup into
 * index.html. It then keeps the raw request string for getRequest and starts GameActivity with the
 * index paths. Each step writes a progress line to the log, and the first failing step stops the
 * chain, with details shown in the error view.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiFile;
import eu.dordevik.jgame.api.ApiGameSession;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.object.GameSessionRequest;
import eu.dordevik.jgame.tools.FileCache;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;

public class ActivityGameSessionLoader extends Activity {
	
	/**
	 * Set in onCreate to the newest loader, so other classes can reach it through getRequest.
	 */
	public static ActivityGameSessionLoader instance;
	/**
	 * Folder name under the file cache that every session extracts into, so all sessions share one
	 * folder.
	 */
	public static String tmpDir     = "webview";
	
	/* output messages */
	private TextView logView;
	private TextView errorView;
	private ScrollView scrollView;
	
	/**
	 * Finished log lines. logCurrent holds the line still in progress, which is shown after them
	 * with no trailing newline.
	 */
	private List<String> logLast = new ArrayList<String>();
	private String logCurrent = null;
	
	/**
	 * Set only after every earlier step succeeds; null until then.
	 */
	private String apiRequest = null;
	
	private String game_session_uid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		
		instance = this;
		
        setContentView(R.layout.activity_game_session_loader);
		        
        logView = (TextView)findViewById(R.id.game_session_loader_log);
        errorView = (TextView)findViewById(R.id.game_session_loader_error);
        scrollView = (ScrollView)findViewById(R.id.game_session_loader_scroller);
                
		/* extract game_session_uid */
		String game_session_uid = getIntent().getStringExtra("game_session_uid");
	
		/* load by game_session_uid */
		this.setGameSessionUid(game_session_uid);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	private void printrw(String s) {
		logCurrent = s;
		updateLogView();
	}

	/**
	 * Commits a line and drops the pending one, so println(s + "ok") replaces the pending s with
	 * its result.
	 */
	private void println(String s) {
		logLast.add(s);
		logCurrent = null;
		updateLogView();
	}
	
	/**
	 * Rebuilds the full text on every call and posts it with a scroll toward the bottom. For
	 * example, logLast ["a","b"] with logCurrent "c" gives "a\nb\nc".
	 */
	private void updateLogView() {
		
		final StringBuilder sb = new StringBuilder();
		
		for(String s : logLast) {
			sb.append(s);
			sb.append("\n");
		}
		
		if(logCurrent!=null) {
			sb.append(logCurrent);
		}
		
		final ActivityGameSessionLoader loader = this;
		
		/* high priority */
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				loader.logView.setText(sb);
				/* scroll to bottom */
                scrollView.smoothScrollBy(0,scrollView.getBottom()); 
			}			
		},ThreadPool.PRIO_HIGH);		
	}
	
	private void clearMessages() {
		logLast.clear();
		logCurrent = null;
		updateLogView();
	}
	
	public String getRequest() {
		return apiRequest;
	}
	
	
	/**
	 * Stores the uid and clears the log before scheduling the load, so the new run starts with an
	 * empty log.
	 */
	private void setGameSessionUid(String game_session_uid) {
		this.game_session_uid = game_session_uid;
		
		this.clearMessages();
	
		final ActivityGameSessionLoader loader = this;
		ThreadPool.addNetwork(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				loader.loadGameSessionRequest(game_session_uid);
				return null;
			}
		},ThreadPool.PRIO_HIGH);
	}
	
	public String getGameSessionUid() {
		return this.game_session_uid;
	}
	
	/**
	 * Runs on a network thread. The steps are check, download, extract, assets, request and start,
	 * and each needs the one before: extraction needs the downloaded archives, and doAsset needs
	 * the extracted index.html. Only status "error" takes the error path, and it shows text only
	 * when the reply has a message.
	 */
	private void loadGameSessionRequest(String game_session_uid) {
		
		String s;
		println("suid "+game_session_uid);
		println("--------------------------------------------");
		
		s = "connection to game server... ";
		printrw(s);
		
		ApiGameSession api = new ApiGameSession(Func.getAccount());
		ApiObject apiObject = api.request(game_session_uid);
		
		// Completes the pending line with the reply status, for example "connection to game
		// server... ok".
		println(s+apiObject.getStatus());
		
		if(apiObject.getStatus().equals("error")) {
			if(apiObject.has("message")) {
				String text = Vars.getString(apiObject.getString("message"),"api_game_session_");
				error(text);
			}
		}
		else {			
			GameSessionRequest request = new GameSessionRequest(apiObject);
			
			s = "checking game state...  ";
			printrw(s);
			
			if(!doCheckRequest(request)) { println(s + "error"); return; }
			
			println(s + "ok");
		
			s = "loading files from server... ";
			printrw(s);
			
			if(!doDownloadFiles(request.getApiObject("files"))) { println(s + "error"); return; }
			
			println(s + "ok");
		
			s = "extracting files... ";
			printrw(s);
			
			/* decode revision key */
			String password = api.decodeRevisionKey(request.getRevisionKey());
		
			if(!doExtractFiles(request.getApiObject("files"),password)) { println(s + "error"); return; }

			println(s + "ok");
			
			s = "including assets... ";
			printrw(s);
			
			if(!doAsset()) { println(s + "error"); return; }
			
			println(s + "ok");
			
			s = "injecting game state... ";
			printrw(s);
			
			// Saved before startActivityGame so the game activity can read it through getRequest.
			this.apiRequest = request.getString("request");									
			
			println(s + "ok");
			
			s = "starting activity... ";
			printrw(s);

			/* start activity game */
			startActivityGame();

			println(s + "ok");
		}		
	}
	
	private String getIndexFile() {
		return this.getIndexDir() + "/index.html";
	}
		
	private String getIndexDir() {
		return FileCache.getFilesDir() + File.separator + tmpDir;
	}
	
	/**
	 * Uses MainActivity.instance as the context and passes the session uid and both index paths as
	 * extras.
	 */
	private void startActivityGame() {
		/* start intent game */
		Intent intent = new Intent(MainActivity.instance,GameActivity.class);
		intent.putExtra("game_session_uid", this.getGameSessionUid());
		intent.putExtra("index_file", getIndexFile());
		intent.putExtra("index_dir", getIndexDir());
		startActivity(intent);
	}
		
	/**
	 * Reads index.html line by line and ends each line with "\n". It replaces the "<!--##API##-->"
	 * and "<!--##HEAD##-->" placeholders with GameActivity's markup, then writes the result back
	 * to the same file. A missing file or any IOException returns false.
	 */
	private boolean doAsset() {
		
		File index = new File(getIndexFile());
		
		try {
			/* get html */
			BufferedReader br = new BufferedReader(new FileReader(index));
			String line;
			String html = "";
			while((line = br.readLine())!=null){
			    /* process the line */
				html += line+"\n";
			}
			br.close();
			html = html.replace("<!--##API##-->", GameActivity.getHtmlApi());
			html = html.replace("<!--##HEAD##-->", GameActivity.getHtmlHead());
			
			/* save html */
			PrintWriter pw = new PrintWriter(new FileWriter(index));
			pw.print(html);
			pw.close();
			
			return true;
		} catch (IOException e) {
			return false;
		}		
	}	
	
	/* check game session request */
	private boolean doCheckRequest(GameSessionRequest game_session_request) {
		
		// The request must parse as JSON. The parsed object is thrown away, and only the raw
		// string is kept later.
		String requestData = game_session_request.getString("request");
		try {
			new ApiObject(requestData);
		} catch (JSONException e) {
			error("malformed request data: " + requestData);
			return false;
		}
		
		ApiObject revision = game_session_request.getApiObject("revision");
		
		/* type */
		String type = revision.getString("type");
		// "debug" only raises an alert and continues; an empty type fails, and any other value
		// passes.
		if(type.equals("debug")) {
			MainActivity.instance.alertInfo("Debug mode","This game is running in debug mode. Make sure that you trust the game owner.");
		}	
		else if(type.isEmpty()) {
			error("no revision type given");
			return false;
		}
		
		String finalized = revision.getString("finalized");
		String key = revision.getString("key");
		
		/* check finalized and key */
		if(finalized.equals("yes") && key.isEmpty()) {
			error("require file decrypt key");
			return false;
		}

		/* check files */
		ApiObject files = game_session_request.getApiObject("files");
		// An empty files object fails, so the later steps always get at least one file.
		if(files.length()==0) {
			error("require files");
			return false;
		}
		
		return true;		
	}
	
	/* download files */
	private boolean doDownloadFiles(ApiObject files) {
		// Stops at the first file that fails and leaves the remaining ones unvisited.
		Iterator<String> keys = files.keys();
		while( keys.hasNext() ){
		    String key = keys.next();
    		ApiObject file = files.getApiObject(key);
    		if(!doDownloadFile(file)) {
    			return false;
    		}
		}
		return true;
	}
	
	/* extract files */
	private boolean doExtractFiles(ApiObject files,String password) {
		// Uses the same early stop as doDownloadFiles; every archive shares one target folder.
		Iterator<String> keys = files.keys();
		while( keys.hasNext() ){
		    String key = keys.next();
    		ApiObject file = files.getApiObject(key);
    		if(!doExtractFile(file,password)) {
    			return false;
    		}
		}
		return true;
	}
	
	/* extract file */
	private boolean doExtractFile(ApiObject file, String password) {
		String file_uid  = file.getString("file_uid");
		String source_dir = file.getString("dir");		
		String encrypted = file.getString("encrypted");
		/* source archive */
		File sourceFile = new File(FileCache.getFilesDir() + File.separator + source_dir + File.separator + file_uid);
		/* target dir */
		File targetDir = new File(this.getIndexDir());
		if(!targetDir.exists()) {
			targetDir.mkdirs();
		}
		try {
			 String targetPath = targetDir.getAbsolutePath()+"/";
             ZipFile zipFile = new ZipFile(sourceFile);
             if(encrypted.equals("yes")) {
            	 zipFile.setPassword(password);
             }
             zipFile.extractAll(targetPath);
             return true;
		} catch (ZipException e) {
			error(e.getMessage());
			return false;
		}
	}
	
	/* download file */
	private boolean doDownloadFile(ApiObject file) {
		String file_uid  = file.getString("file_uid");
		String dir       = file.getString("dir");    
		String md5       = file.getString("file_md5");
		
		String path = dir+"/"+file_uid;
		
		/* check if already exists */
		File storedFile = new File(FileCache.getFilesDir(), path);
		// A download is needed when file_uid is empty or the literal "null", when no copy exists,
		// or when the copy's MD5 differs from file_md5. An up-to-date copy returns true without a
		// request.
		boolean do_update = false;
		if(file_uid.equals("null") || file_uid.isEmpty()) {
			do_update = true;
		}
		else if(!storedFile.exists()) {
			do_update = true;
		}
		else {
			String fileMd5 = Func.getMd5(storedFile);
			if(!fileMd5.equals(md5)) {
				do_update = true;
			}
		}
		
		if(do_update) {
			ApiFile api = new ApiFile(Func.getAccount());
			// The dir picks the download call; any dir other than "image", "lib" or "file" fails
			// the session.
			switch(dir) {
				case "image" : return api.downloadImage(file_uid);
				case "lib"   : return api.downloadLib(file_uid);
				case "file"  : return api.downloadFile(file_uid);
				default      : return false;
			}			
		}		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	/**
	 * Only fills the error view; callers return false themselves to stop the chain.
	 */
	private void error(final String message) {
		final ActivityGameSessionLoader loader = this;
		
		/* high priority */
		ThreadPool.addUi(new Runnable() {
			@Override
			public void run() {
				loader.errorView.setText(message);
			}			
		},ThreadPool.PRIO_HIGH);
	}
}
