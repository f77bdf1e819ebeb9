/*
 * Runs on its own thread to send the score and player values to a ranking server over HTTP and
 * read back a leaderboard. While it works, GameCore.loadingRank is true. It tries one address,
 * which the rank.address property can override, then a fallback host. It reads at most 1024 bytes
 * and parses them as pipe-separated fields. On failure, rank and totalPlayers fall back to 0.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class ScoreSubmitter implements Runnable {

	public String message="";
	private int counter = 0;
	public String userName="";
	private int value2;
	private int value3;
	private String value1;
	public static int rank = 0;
	public static int totalPlayers = 0;

    public String remainingResponse="";
    
    public String pendingText = "";
	 
	 	public void run() {
	 	 
	 		submitScore();
	 		
	 	}
	 	
	 	/**
	 	 * Parses the text before the next '|' and removes it, along with the separator, from
	 	 * remainingResponse. For "7|120" it returns 7 and leaves "120". The last field is parsed
	 	 * but not removed.
	 	 */
	 	private int nextInt(){
	 		int pos;
        	if((pos=remainingResponse.indexOf("|"))==-1){
        		return Integer.parseInt(remainingResponse);
        	} else {
        		String temp = remainingResponse.substring(0, pos);
        		remainingResponse = remainingResponse.substring(pos+1);
        		return Integer.parseInt(temp);
        	}
	 		
	 	}
	 	
	 	/**
	 	 * Splits like nextInt but returns the raw text.
	 	 */
	 	private String nextToken(){
	 		int pos;
        	if((pos=remainingResponse.indexOf("|"))==-1){
        		return remainingResponse;
        	} else {
        		String temp = remainingResponse.substring(0, pos);
        		remainingResponse = remainingResponse.substring(pos+1);
        		return temp;
        	}
	 		
	 	}
	 	
	 	private boolean submitScore(){
			GameCore.loadingRank= true;
			
			String gameID="YOUR_GAME_ID";

	 		HttpConnection hc = null;
	 		InputStream is = null;

	 		value1=GameCore.phoneNumber;
	 		try {
				try{
					int attempt=0;
					String iAddress="203.0.113.47";
					// 设置了 rank.address (host:port) 时改用它
					if(System.getProperty("rank.address")!=null)
						iAddress=System.getProperty("rank.address");
					
					// 第一个地址失败时改用备用地址
					while(attempt<2){
					try{
						if(attempt!=0){
							iAddress="rank.example";
						}
			            hc = (HttpConnection)Connector.open("http://"+iAddress+"/yoshigsm/yoshirank.asp"+
			            			"?gameid="+gameID+
			            			"&score="+GameCore.score+
			            			"&username="+userName+
			            			"&value1="+value1+
			            			"&value2="+value2+
			            			"&value3="+value3
			            			);
			            is = hc.openInputStream();
			            break;
					}catch(Exception e){
						System.out.println("first catch e:"+e);
						// 换地址前关掉这个连接
						try{
							if(hc!=null)
								hc.close();
						}catch(Exception ce){}
						hc=null;
						rank=0;
						totalPlayers=0;
						if(attempt>0)
							throw e;
					}
				attempt++;
				}
				
				hc.getType();
                
                byte[] data=null;	
	 			// With a known length, the buffer is capped at 1024: a length of 300 reads 300
	 			// bytes, while 5000 reads only the first 1024.
	 			int len = (int) hc.getLength();
                if (len > 0) {
                	data = new byte[Math.min(len, 1024)];  // use no more than that!
                	len = data.length;
                	int off = 0, n;
                	while (off < len && (n = is.read(data, off, len - off)) != -1) off += n;
                	len = off;
                } else {
                	// A length of 0 or -1 (unknown) falls back to reading byte by byte until end
                	// of stream or 1024 bytes.
                	int retChar;
                	data = new byte[1024];  // use no more than that!
                	len = 0;
                	while ((retChar = is.read()) != -1 && len < data.length) {
                		data[len++] = (byte) retChar;
                	}
                }				
				
                remainingResponse = new String(data,0,len);
                message=remainingResponse;
                System.gc();
                
	            System.out.println("is::::"+is);	            
	            System.out.println("strMessage"+message);
	            
                //process the score data
	            for(int i=0;i<3;i++){
	            	GameCore.rankNames[i] = nextToken();
	            	GameCore.rankScores[i] = nextInt();	            
	            }
	    		rank = nextInt();
	    		totalPlayers= nextInt();



				GameCore.loadingRank= false;
				}catch(Exception e){
					System.out.println("Second catch e:"+e);
					rank=0;
					totalPlayers=0;
					GameCore.loadingRank= false;
				}
				
	 		}catch(Throwable t){
	 			
	 		}finally {
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				try {
					if (hc != null)
						hc.close();
				} catch (Exception e) {
				}
			}
	 		GameCore.loadingRank = false;
			return false;
	 	}



	
 }
