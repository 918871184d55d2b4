/*
 * Sends HTTP requests over one reusable socket connection and reads their responses later, so
 * several requests can be written before any reply is read. a(request) opens the connection
 * through c() when it is closed, then writes the headers and body. a() flushes and reads responses
 * until the connection's response count catches up with its request count. Results are reported
 * through calls on b, which a(aa) sets, and the flag d decides whether the connection is closed
 * after the current response.
 */
package com.b.a.a.a;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.Header;
import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class z
{
	//ホスト
    HttpHost e;
    //ソケットファクトリ
    SocketFactory f;
    DefaultHttpClientConnection a = new DefaultHttpClientConnection();
    aa b;
    /**
     * Cleared when a response is older than HTTP/1.1 or carries Connection: close; while it is
     * false, a() closes the connection after the current response.
     */
    boolean d = true;
    /**
     * Status code of the last response read by a().
     */
    int c;

    public z( HttpHost host )
    {
        this( host, new PlainSocketFactory() );
    }

    public z( HttpHost host, SocketFactory socketFactory )
    {
        this.e = host;
        this.f = socketFactory;
    }

    private void c() throws IOException
    {
        //SocketConnectionを確認して
        if( this.a == null || !this.a.isOpen() )
        {
            //SocketConnectionを生成する
            HttpParams params = new BasicHttpParams();
            Socket socket;
            socket = f.createSocket();
            // Connects to the host's name and port with no local address, local port 0 and a
            // fresh, empty parameter set.
            socket = f.connectSocket( socket, e.getHostName(), e.getPort(), null, 0, params );
            socket.setReceiveBufferSize( 8192 );
            a.bind( socket, params );
        }
    }

    private void d()
    {
        if( a != null && a.isOpen() )
        {
            try
            {
                a.close();
            }
            catch( IOException e )
            {
            }
        }
    }

    public void a() throws IOException, HttpException
    {
        this.a.flush();

        HttpConnectionMetrics metrics = a.getMetrics();
        // The counts come from the connection's metrics, so with three requests sent and one
        // already answered, the loop reads at most two more responses.
        while( metrics.getResponseCount() < metrics.getRequestCount() )
        {

            HttpResponse response = a.receiveResponseHeader();

            // Check to see what the status is on our call
            if( !response.getStatusLine().getProtocolVersion().greaterEquals( HttpVersion.HTTP_1_1 ) )
            {
                b.a( false );
                d = false;
            }

            // Are we suppose to close the connection
            Header[] connheader = response.getHeaders( "Connection" );
            if( connheader != null )
            {
                for( Header element : connheader )
                {
                    if( "close".equalsIgnoreCase( element.getValue() ) )
                    {
                        b.a( false );
                        d = false;
                    }
                }
            }

            // Set to the response code and if all is well continue
            c = response.getStatusLine().getStatusCode();
            if( c == 200 )
            {

                // The body must be received and consumed so the stream sits at the start of the
                // next response header.
                a.receiveResponseEntity( response );
                // don't save the content, we really don't care.
                HttpEntity entity;
                entity = response.getEntity();
                entity.consumeContent();

                b.a();

                if( i.a().e() )
                {
                    Log.v( "GoogleAnalyticsTracker", "HTTP Response Code: " + response.getStatusLine().getStatusCode() );
                }
            }
            else
            {
                // anything else get out of the loop
                b.a( c );
                // A non-200 body is never read, so the connection is closed rather than reused,
                // and any remaining queued responses are left unread.
                d();
                break;
            }

            if( !d )
            {
                d();
                break;
            }
        }
    }

    public void a( aa listener )
    {
        this.b = listener;
    }

    public void a( HttpEntityEnclosingRequest httpRequest ) throws IOException, HttpException
    {
        c();
        a.sendRequestHeader( httpRequest );
        a.sendRequestEntity( httpRequest );
    }

    public void b()
    {
        d();
    }
}
