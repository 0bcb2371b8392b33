package server;

/**
 * Part of the backend stand-in (stubs/server): a reply that is a web page (HTML) rather than the JSON
 * envelope, for the pages the app opens in a WebView.
 */
class Page {

    final String html;

    Page(String html) {
        this.html = html;
    }
}
