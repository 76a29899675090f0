package br.com.jalnolin;

public final class R {
    public static final class attr {
        public static final int defaultValue=0x7f010002;
        public static final int endRange=0x7f010001;
        public static final int maxValue=0x7f010003;
        public static final int startRange=0x7f010000;
        public static final int wrap=0x7f010004;
    }
    public static final class drawable {
        public static final int bem_vindo=0x7f020000;
        public static final int borda_dialog=0x7f020001;
        public static final int botao_lista=0x7f020002;
        public static final int configuracoes_icon=0x7f020003;
        public static final int fundo=0x7f020004;
        public static final int fundo_botao_iniciar_dialog=0x7f020005;
        public static final int fundo_botao_parar_dialog=0x7f020006;
        public static final int fundo_botoes_dialog=0x7f020007;
        public static final int fundo_dialog=0x7f020008;
        public static final int fundo_item_lista=0x7f020009;
        public static final int fundo_repeat=0x7f02000a;
        public static final int fundo_titulo_lista=0x7f02000b;
        public static final int gradiente_topo=0x7f02000c;
        public static final int horizontal_numberpicker_down_btn=0x7f02000d;
        public static final int horizontal_numberpicker_down_disabled=0x7f02000e;
        public static final int horizontal_numberpicker_down_disabled_focused=0x7f02000f;
        public static final int horizontal_numberpicker_down_normal=0x7f020010;
        public static final int horizontal_numberpicker_down_pressed=0x7f020011;
        public static final int horizontal_numberpicker_down_selected=0x7f020012;
        public static final int horizontal_numberpicker_input=0x7f020013;
        public static final int horizontal_numberpicker_input_disabled=0x7f020014;
        public static final int horizontal_numberpicker_input_normal=0x7f020015;
        public static final int horizontal_numberpicker_input_pressed=0x7f020016;
        public static final int horizontal_numberpicker_input_selected=0x7f020017;
        public static final int horizontal_numberpicker_up_btn=0x7f020018;
        public static final int horizontal_numberpicker_up_disabled=0x7f020019;
        public static final int horizontal_numberpicker_up_disabled_focused=0x7f02001a;
        public static final int horizontal_numberpicker_up_normal=0x7f02001b;
        public static final int horizontal_numberpicker_up_pressed=0x7f02001c;
        public static final int horizontal_numberpicker_up_selected=0x7f02001d;
        public static final int ic_menu_refresh=0x7f02001e;
        public static final int icon=0x7f02001f;
        public static final int ministerio_cidades_logo=0x7f020020;
        public static final int notificacoes_icon=0x7f020021;
        public static final int pare_pense_mude=0x7f020022;
        public static final int relogio=0x7f020023;
        public static final int separador_dialog=0x7f020024;
        public static final int timepicker_down_btn=0x7f020025;
        public static final int timepicker_down_disabled=0x7f020026;
        public static final int timepicker_down_disabled_focused=0x7f020027;
        public static final int timepicker_down_normal=0x7f020028;
        public static final int timepicker_down_pressed=0x7f020029;
        public static final int timepicker_down_selected=0x7f02002a;
        public static final int timepicker_input=0x7f02002b;
        public static final int timepicker_input_disabled=0x7f02002c;
        public static final int timepicker_input_normal=0x7f02002d;
        public static final int timepicker_input_pressed=0x7f02002e;
        public static final int timepicker_input_selected=0x7f02002f;
        public static final int timepicker_up_btn=0x7f020030;
        public static final int timepicker_up_disabled=0x7f020031;
        public static final int timepicker_up_disabled_focused=0x7f020032;
        public static final int timepicker_up_normal=0x7f020033;
        public static final int timepicker_up_pressed=0x7f020034;
        public static final int timepicker_up_selected=0x7f020035;
        public static final int volante=0x7f020036;
    }
    public static final class id {
        public static final int bemVindo=0x7f060000;
        public static final int decrement=0x7f060001;
        public static final int dialogIniciar=0x7f060004;
        public static final int dialogLayoutBotoes=0x7f060007;
        public static final int dialogNumberPicker=0x7f060008;
        public static final int dialogParar=0x7f060009;
        public static final int dialogSeparador=0x7f060006;
        public static final int dialogTempoRestante=0x7f06000b;
        public static final int dialogTitulo=0x7f060005;
        public static final int imagemMinisterio=0x7f060014;
        public static final int imagemVolante=0x7f060011;
        public static final int increment=0x7f060003;
        public static final int itemChamadasContato=0x7f06000d;
        public static final int itemMensagensContato=0x7f06000e;
        public static final int itemNomeContato=0x7f06000c;
        public static final int itemNumeroContato=0x7f06000f;
        public static final int layoutParePense=0x7f060012;
        public static final int listaChamadasTitulo=0x7f060010;
        public static final int parePenseMude=0x7f060013;
        public static final int pref_num_picker=0x7f060015;
        public static final int timepicker_input=0x7f060002;
        public static final int tituloOpcaoParar=0x7f06000a;
    }
    public static final class layout {
        public static final int bem_vindo=0x7f030000;
        public static final int horizontal_number_picker=0x7f030001;
        public static final int iniciar_parar=0x7f030002;
        public static final int item_chamada_bloqueada=0x7f030003;
        public static final int lista_chamadas=0x7f030004;
        public static final int main=0x7f030005;
        public static final int number_picker=0x7f030006;
        public static final int number_picker_pref=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int configuracao_chave_enviar_sms=0x7f050014;
        public static final int configuracao_chave_primeira_inicializacao=0x7f050017;
        public static final int configuracao_chave_texto_sms=0x7f050015;
        public static final int configuracao_chave_timeout=0x7f050016;
        public static final int configuracao_enviar_sms=0x7f050010;
        public static final int configuracao_enviar_sms_desc=0x7f050011;
        public static final int configuracao_texto_mensagem_sms=0x7f050012;
        public static final int configuracao_texto_padrao_sms=0x7f050013;
        public static final int contato_desconhecido=0x7f05000b;
        public static final int hello=0x7f050000;
        public static final int nao_houve_chamadas=0x7f05000a;
        public static final int notificacao_chamadas_bloqueadas=0x7f05000c;
        public static final int notificacao_chamadas_bloqueadas_detalhe=0x7f05000d;
        public static final int notificacao_servico_ativo=0x7f050002;
        public static final int notificacao_servico_ativo_detalhe=0x7f050003;
        public static final int opcao_configuracao=0x7f05000f;
        public static final int opcao_notificacao=0x7f05000e;
        public static final int texto_configurar_zero=0x7f050005;
        public static final int titulo_botao_iniciar=0x7f050007;
        public static final int titulo_botao_parar=0x7f050008;
        public static final int titulo_chamadas_bloqueadas=0x7f050009;
        public static final int titulo_configuracao_destino=0x7f050004;
        public static final int titulo_tempo_corrido=0x7f050006;
    }
    public static final class styleable {
        public static final int[] numberpicker = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
        /**
          *This symbol is the offset where the {@link br.com.jalnolin.R.attr#defaultValue}
          *attribute's value can be found in the {@link #numberpicker} array.
          *
          *
          * @attr name br.com.jalnolin:defaultValue
        */
        public static final int numberpicker_defaultValue = 2;
        /**
          *This symbol is the offset where the {@link br.com.jalnolin.R.attr#endRange}
          *attribute's value can be found in the {@link #numberpicker} array.
          *
          *
          * @attr name br.com.jalnolin:endRange
        */
        public static final int numberpicker_endRange = 1;
        /**
          *This symbol is the offset where the {@link br.com.jalnolin.R.attr#maxValue}
          *attribute's value can be found in the {@link #numberpicker} array.
          *
          *
          * @attr name br.com.jalnolin:maxValue
        */
        public static final int numberpicker_maxValue = 3;
        /**
          *This symbol is the offset where the {@link br.com.jalnolin.R.attr#startRange}
          *attribute's value can be found in the {@link #numberpicker} array.
          *
          *
          * @attr name br.com.jalnolin:startRange
        */
        public static final int numberpicker_startRange = 0;
        /**
          *This symbol is the offset where the {@link br.com.jalnolin.R.attr#wrap}
          *attribute's value can be found in the {@link #numberpicker} array.
          *
          *
          * @attr name br.com.jalnolin:wrap
        */
        public static final int numberpicker_wrap = 4;
    };
    public static final class xml {
        public static final int configuracoes=0x7f040000;
    }
}
