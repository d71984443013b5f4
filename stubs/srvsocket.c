/*
 * Stand-in for libsrvsocket.so, the UI-server socket library of the token's middleware, which
 * can't be had. It serves one TCP connection at a time on 127.0.0.1, port WDUI_PORT (6001 when
 * unset). A request is an int32 type, a uint32 data length n and n data bytes; a response is an
 * int32 result code, a uint32 length and that many bytes; integers in the machine's byte order.
 * The reader context is a stand-in that always opens; the token is present unless WDUI_DEVICES
 * names a folder, and then only while a file with the device's name is in it.
 */
#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_PACK_SIZE 10240
#define PACK_HEADER_SIZE 8

static int listen_fd = -1;
static int conn_fd = -1;

static int io_all(int fd, void *buf, size_t len, int writing)
{
	char *p = buf;
	while (len > 0) {
		ssize_t n = writing ? send(fd, p, len, MSG_NOSIGNAL) : recv(fd, p, len, 0);
		if (n <= 0)
			return 0;
		p += n;
		len -= n;
	}
	return 1;
}

int uiserver_accept(void)
{
	if (listen_fd < 0) {
		const char *port = getenv("WDUI_PORT");
		struct sockaddr_in addr;
		int on = 1;
		memset(&addr, 0, sizeof(addr));
		addr.sin_family = AF_INET;
		addr.sin_port = htons(port && *port ? atoi(port) : 6001);
		addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
		listen_fd = socket(AF_INET, SOCK_STREAM, 0);
		setsockopt(listen_fd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof(on));
		if (bind(listen_fd, (struct sockaddr *)&addr, sizeof(addr)) < 0 || listen(listen_fd, 4) < 0) {
			perror("uiserver_accept");
			close(listen_fd);
			listen_fd = -1;
			return 0;
		}
	}
	conn_fd = accept(listen_fd, NULL, NULL);
	return conn_fd >= 0;
}

int uiserver_recvpack(void *pack)
{
	char *p = pack;
	uint32_t len;
	if (conn_fd < 0 || !io_all(conn_fd, p, PACK_HEADER_SIZE, 0))
		return 0;
	memcpy(&len, p + 4, sizeof(len));
	if (len > MAX_PACK_SIZE || !io_all(conn_fd, p + PACK_HEADER_SIZE, len, 0))
		return 0;
	/* zero bytes after the data, so that the program reads absent fields as 0 or "" */
	memset(p + PACK_HEADER_SIZE + len, 0, MAX_PACK_SIZE - len < 8 ? MAX_PACK_SIZE - len : 8);
	return 1;
}

int uiserver_sendresp(int retval, void *buffer, int length)
{
	char head[PACK_HEADER_SIZE];
	uint32_t len = buffer ? (uint32_t)length : 0;
	memcpy(head, &retval, 4);
	memcpy(head + 4, &len, 4);
	return conn_fd >= 0 && io_all(conn_fd, head, sizeof(head), 1) && io_all(conn_fd, buffer, len, 1);
}

void uiserver_close(void)
{
	if (conn_fd >= 0)
		close(conn_fd);
	conn_fd = -1;
}

int WDSCardEstablishContextForUI(void)
{
	return 1;
}

int WDSCardReleaseContextForUI(void)
{
	return 1;
}

int WDIsDevExistForUI(const char *devname)
{
	const char *dir = getenv("WDUI_DEVICES");
	char path[4096];
	if (!dir || !*dir)
		return 1;
	snprintf(path, sizeof(path), "%s/%s", dir, devname);
	return access(path, F_OK) == 0;
}
